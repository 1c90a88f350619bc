package androidx.databinding;

/**
 * Written by the data-binding compiler in the app; it lists the binding adapters that need an
 * instance, and the app has none.
 */
public interface DataBindingComponent {
}
