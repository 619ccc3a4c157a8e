<!-- Stand-in net-video sub-list (listVideo.php loads it into its list); each link opens the video player. -->
<p><a href="netvideo.htm?vid=standin001">小星星</a></p>
<p><a href="netvideo.htm?vid=standin002">两只老虎</a></p>
