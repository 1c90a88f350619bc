package de.fenrevia.funke_newsapp.presentation.page.website

/**
 * Web page of a section or a bottom navigation tab. WebsiteFragment reads the same arguments
 * ("title", "url", "id", "isMainFragment", ...) and builds the page.
 */
class WebRessortFragment : WebsiteFragment()
