/*
 * Stand-in for the Dojo library's effects, with only what the trip search page calls:
 * dojo.require loads nothing, and new dojo.fx.Grow(element, seconds) shows the hidden element,
 * growing its height from nothing over the given seconds.
 */
var dojo = {
	require: function (module) {
	},
	fx: {
		Grow: function (element, seconds) {
			var height = element.style.height;
			var full = parseInt(height, 10);
			var start = new Date().getTime();
			element.style.overflow = "hidden";
			element.style.height = "0px";
			element.style.display = "";
			var timer = setInterval(function () {
				var part = (new Date().getTime() - start) / (seconds * 1000);
				if (part >= 1) {
					clearInterval(timer);
					element.style.height = height;
				} else {
					element.style.height = Math.round(full * part) + "px";
				}
			}, 20);
		}
	}
};
