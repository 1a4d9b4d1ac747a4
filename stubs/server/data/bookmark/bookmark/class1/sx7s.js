sx7s = new dTree('sx7s');
sx7s.add(0,-1,'七年级数学上册');
sx7s.add(1,0,'第一章 有理数');
sx7s.add(2,1,'1.1 正数和负数','7s/ch1/1_1.html');
sx7s.add(3,1,'第一章 习题','7s/ch1/xiti.doc');
sx7s.add(4,1,'1.1 课后答案','http://www.site.example/bookmark/answer/7s_1_1.asp');
sx7s.add(5,0,'第二章 整式的加减');
sx7s.add(6,5,'2.1 整式','7s/ch2/2_1.html');
document.write(sx7s);
