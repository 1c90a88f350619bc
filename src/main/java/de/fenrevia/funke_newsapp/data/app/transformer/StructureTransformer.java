/*
 * Converts an ApiStructure to a Structure by serialising it to JSON and parsing it back, so fields
 * carry over only where the serialised names match.
 */
package de.fenrevia.funke_newsapp.data.app.transformer;

import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.api.model.structure.ApiStructure;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;

public class StructureTransformer {
    public static Structure transform(JsonModule jsonModule, ApiStructure apiStructure) {
        String apiStructureJsonString = jsonModule.toJson(apiStructure);
        return jsonModule.fromJson(apiStructureJsonString, Structure.class);
    }
}
