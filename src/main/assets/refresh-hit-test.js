function (x, y) {
  var element = document.elementFromPoint(x * window.innerWidth, y * window.innerHeight);
  for (; element && element !== document.body; element = element.parentElement) {
    if (element.scrollTop > 0) return false;
  }
  return (window.scrollY || document.documentElement.scrollTop) === 0;
}
