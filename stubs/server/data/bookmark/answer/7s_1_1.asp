<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>1.1 课后答案</title></head>
<body><p>1. 正数：0.5，7；负数：-3，-2/3。</p></body></html>
