/*
 * Marker presenter type, and a view tied to its presenter through setPresenter.
 */
package com.quavivex.mvps;

public interface BaseContracts {

    interface BasePresenter {
    }

    interface BaseView<P extends BasePresenter> {
        void setPresenter(P presenter);
    }

}
