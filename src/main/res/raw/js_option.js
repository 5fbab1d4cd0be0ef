/* Shows a page's <select> in the app: a tap reports [selected index, text, value, text, value, ...]
   through Flyperlink.option, and Flyperlink.selectOption(i) then picks option i. The lines are
   joined into one when loaded, so each statement ends with a semicolon and comments are block ones. */
(function () {
    if (window.Flyperlink.selectOption) {
        return;
    }
    var bridge = window.Flyperlink;
    var current = null;
    window.Flyperlink = {
        option: function (json) { bridge.option(json); },
        select: function (text) { bridge.select(text); },
        selectOption: function (index) {
            if (current !== null && index >= 0 && index < current.options.length) {
                current.selectedIndex = index;
                var event = document.createEvent('HTMLEvents');
                event.initEvent('change', true, false);
                current.dispatchEvent(event);
            }
        }
    };
    var show = function (event) {
        var select = event.target;
        if (!select || select.tagName !== 'SELECT' || select.multiple || select.disabled) {
            return;
        }
        event.preventDefault();
        select.blur();
        current = select;
        var list = [select.selectedIndex];
        for (var i = 0; i < select.options.length; i++) {
            list.push(select.options[i].text, select.options[i].value);
        }
        bridge.option(JSON.stringify(list));
    };
    document.addEventListener('touchend', show, true);
    document.addEventListener('mousedown', show, true);
})();
