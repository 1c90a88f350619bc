/*
 * Contract for holders that fill a row from a BaseModel subtype, its ressort position and the cell
 * configuration.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

public interface BaseViewHolder<T extends BaseModel> {

    void bindViewHolder(T data, int resortPosition, ConfigurationManager.RessortCellConfig cellConfig);

}
