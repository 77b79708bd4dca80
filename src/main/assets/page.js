// What the pages share: element lookup and building, HTML escaping, the app bridge, and date texts.
function $(id){return document.getElementById(id);}
function send(cmd,extra){AppBridge.postMessage(JSON.stringify({cmd:cmd,extra:extra}));}
function el(tag,text,cls){var e=document.createElement(tag);if(text!=null)e.textContent=text;if(cls)e.className=cls;return e;}
function esc(s){return String(s==null?"":s).replace(/&/g,"&amp;").replace(/</g,"&lt;").replace(/>/g,"&gt;");}
function pad(n){return n<10?"0"+n:""+n;}
function ymd(d){return d.getFullYear()+"-"+pad(d.getMonth()+1)+"-"+pad(d.getDate());}
function hm(d){return pad(d.getHours())+":"+pad(d.getMinutes());}
