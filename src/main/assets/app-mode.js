document.documentElement.classList.add('calvivel-app');
window.calvivelApp = true;
