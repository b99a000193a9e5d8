// Stand-in H5 script: posts bridge messages as the real page does and shows the app's replies.
(function () {
  var log = document.getElementById('log');
  function show(text) { log.textContent = text + '\n' + log.textContent; }
  function post(message) {
    var bridge = window.jsBridge || window.uniBridge;
    if (bridge) {
      bridge.postMessage(message);
    } else if (window.androidJsBridge) {
      window.androidJsBridge.postMessage(JSON.stringify(message));
    }
  }
  window.addEventListener('message', function (event) {
    show(JSON.stringify(event.data));
  });
  document.querySelectorAll('button[data-type]').forEach(function (button) {
    button.addEventListener('click', function () { post({ type: button.getAttribute('data-type') }); });
  });
  post({ type: 'checkFirst' });
})();
