package android.databinding;

/**
 * The app's binding component. The layouts use no custom binding adapters, so it declares none.
 */
public interface DataBindingComponent {
}
