/*
 * Contract with a single onDestroy callback for view models.
 */
package com.evlenor.ecloud.viewmodel;

public interface IViewModel {

    void onDestroy();
}
