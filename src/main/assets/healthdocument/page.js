// What the health-record pages share: element lookup, the app bridge, and date texts.
function $(id){return document.getElementById(id);}
function send(cmd,extra){AppBridge.postMessage(JSON.stringify({cmd:cmd,extra:extra}));}
function pad(n){return n<10?"0"+n:""+n;}
function ymd(d){return d.getFullYear()+"-"+pad(d.getMonth()+1)+"-"+pad(d.getDate());}
function hm(d){return pad(d.getHours())+":"+pad(d.getMinutes());}
