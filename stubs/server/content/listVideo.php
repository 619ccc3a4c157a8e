<!DOCTYPE html>
<!-- Stand-in net-video list page for TNetVideoActivity, served by standin.StandInServer.
     The app calls getVideoData(url) and selectTag(vType, null) and reads the console: a message with
     "?parent=" while a list loads, "ajax" while the page waits for its list, "ajax over" once it shows. -->
<html>
<head><meta charset="utf-8"><title>视频</title></head>
<body>
<p><a href="dataVideo.php?parent=1">儿歌</a> <a href="dataVideo.php?parent=2">动画</a></p>
<div id="list"></div>
<script>
var vType = 1;
var dataurl = "dataVideo.php?parent=1";
function getVideoData(url) {
  console.log(url);
  var xhr = new XMLHttpRequest();
  xhr.onload = function () {
    document.getElementById("list").innerHTML = xhr.responseText;
    console.log("ajax over");
  };
  xhr.open("GET", url);
  xhr.send();
}
function selectTag(type) {
  vType = type;
  document.getElementById("list").innerHTML = "";
  console.log("ajax");
}
console.log("ajax");
</script>
</body>
</html>
