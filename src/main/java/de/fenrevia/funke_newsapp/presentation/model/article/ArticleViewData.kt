package de.fenrevia.funke_newsapp.presentation.model.article

/**
 * Drawn by the article views; the article itself is loaded into their web view.
 */
class ArticleViewData
