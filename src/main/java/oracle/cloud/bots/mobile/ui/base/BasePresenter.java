package oracle.cloud.bots.mobile.ui.base;

/**
 * Base Presenter which holds the view and model instances
 */
public class BasePresenter<V extends BaseView, I extends ModelDelegate> {

    /**
     * view instance
     */
    private V view;

    /**
     * model instance
     */
    private I model;

    /**
     * Constructor to attach the model delegate.
     *
     * @param delegate model instance
     */
    public BasePresenter(I delegate) {
        model = delegate;
    }

    /**
     * Sets the view to be notified.
     *
     * @param view instance of the View for callback
     */
    public void setView(V view) {
        this.view = view;
    }

    /**
     * Nullifies the view and the model.
     */
    public void detach() {
        view = null;
        model = null;
    }

    /**
     * Get the model instance for this presenter.
     *
     * @return presenter specific model
     */
    public I getModel() {
        return model;
    }

    /**
     * Returns the view instance.
     *
     * @return view instance
     */
    public V getView() {
        return view;
    }
}
