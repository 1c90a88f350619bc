/*
 * The private primary constructor takes all four sources. The public constructors each fill
 * exactly one of them and leave the rest null, so callers find the row type by checking which
 * field is not null.
 */
package de.fenrevia.funke_newsapp.presentation.model.menu

import de.fenrevia.funke_newsapp.data.app.model.structure.MenuLink
import de.fenrevia.funke_newsapp.data.app.model.structure.SettingsMenuItem
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild

/**
 * One drawer row; exactly one of its sources is set, and it decides the row type.
 */
class NavDrawerItem private constructor(
    @JvmField val structureRessort: StructureRessort?,
    @JvmField val structureRessortChild: StructureRessortChild?,
    @JvmField val menuLink: MenuLink?,
    @JvmField val settingsMenuItem: SettingsMenuItem?
) {
    /**
     * These three flags are not part of the constructors and default to false; they are set after
     * construction to control dividers and child-header display.
     */
    var showFirstItemDivider = false
    var showLastItemDivider = false
    var isChildHeader = false

    constructor(structureRessort: StructureRessort) : this(structureRessort, null, null, null)
    constructor(structureRessortChild: StructureRessortChild) : this(null, structureRessortChild, null, null)
    constructor(menuLink: MenuLink) : this(null, null, menuLink, null)
    constructor(settingsMenuItem: SettingsMenuItem) : this(null, null, null, settingsMenuItem)
}
