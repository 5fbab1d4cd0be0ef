/* Reports the text selected on the page through Flyperlink.select. */
(function () {
    var text = window.getSelection ? window.getSelection().toString() : '';
    if (text) {
        window.Flyperlink.select(text);
    }
})();
