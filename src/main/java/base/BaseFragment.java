package base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import mvp.BaseView;
import mvp.Presenter;
import navigation.ScreenController;

/**
 * Screen with a presenter. The presenter is made by createPresenter when the first view is
 * created; the lifecycle listener from createFactory attaches this screen to it as its view.
 */
public abstract class BaseFragment<V extends BaseView, P extends Presenter<V>> extends ScreenController {
    private P presenter;

    public BaseFragment() {
        super();
        addLifecycleListener(createFactory());
    }

    public BaseFragment(Bundle args) {
        super(args);
        addLifecycleListener(createFactory());
    }

    @NonNull
    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @NonNull
    public ScreenController.Factory createFactory() {
        return new ScreenController.Factory(this);
    }

    @SuppressWarnings("unchecked")
    public void attachPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        presenter.attachView((V) this);
    }

    public void detachPresenter() {
        if (presenter != null) {
            presenter.detachView();
        }
    }

    public void destroyPresenter() {
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Runs once the view is created and the presenter is attached.
     */
    public void onViewCreated(@NonNull View view) {
    }

    /**
     * Runs before the view is destroyed, while the presenter is still attached.
     */
    public void onViewDestroyed(@NonNull View view) {
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }
}
