/*
 * An empty support Fragment with no view or behaviour of its own.
 */
package com.evlenor.ecloud.ec.brower;

import android.support.v4.app.Fragment;

public class OaBrowserFragment extends Fragment {

}
