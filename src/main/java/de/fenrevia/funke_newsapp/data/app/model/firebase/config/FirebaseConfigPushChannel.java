/*
 * Describes a push channel from the Firebase configuration as a tree: each channel has a name, an
 * id and a default flag, and may nest further channels in children with no depth limit set by the
 * type.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class represents the push channel configuration part of the Firebase configuration.
 */
public class FirebaseConfigPushChannel {
    @SerializedName("children")
    @Expose
    public final List<FirebaseConfigPushChannel> children;
    @SerializedName("name")
    @Expose
    public final String name;
    @SerializedName("id")
    @Expose
    public final String id;
    @SerializedName("isDefault")
    @Expose
    public final boolean isDefault;

    /**
     * Takes children last, although that field is declared first.
     */
    public FirebaseConfigPushChannel(String name, String id, boolean isDefault, List<FirebaseConfigPushChannel> children) {
        this.name = name;
        this.id = id;
        this.isDefault = isDefault;
        this.children = children;
    }
}
