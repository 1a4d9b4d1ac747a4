<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>1.1 例题精讲</title>
<script>
var step=0, steps=2;
function next(){ if(step<steps){ step++; document.getElementById('s'+step).style.display='block'; } else { zbtslast.nextLast(); } }
function btnclick(t){ var e=document.getElementById(t); if(e){ e.style.display='block'; } }
</script></head>
<body>
<p>例：一支铅笔的长度约为18（ ）。<a href="http://www.site.example:8080/RES/jcztc/1001/qianbi.png">看图</a></p>
<div id="zbts"><p id="s1" style="display:none">第一步：估计铅笔长度约一拃。</p><p id="s2" style="display:none">第二步：一拃约18cm，选填cm。</p></div>
<div id="xxjd" style="display:none">详细解答：铅笔长约18cm，单位填cm。</div>
<div id="jhfs" style="display:none">解后反思：估测长度要联系生活经验。</div>
<div id="gglx" style="display:none">巩固练习：课桌的高度约为75（ ）。</div>
<div id="zsd" style="display:none">知识点：长度的单位及换算。</div>
</body></html>
