/*
 * Registers the app's own mapper in the constructor; binding lookups then go through it and the
 * mappers it collects.
 */
package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil loads at run time; the data-binding compiler
 * normally writes it. The app's mapper brings in the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.fenrevia.funke_newsapp.DataBinderMapperImpl());
  }
}
