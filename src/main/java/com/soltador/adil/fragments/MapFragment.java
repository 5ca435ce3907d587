/*
 * Empty support-library Fragment with no views or behaviour of its own.
 */
package com.soltador.adil.fragments;

import android.support.v4.app.Fragment;

public class MapFragment extends Fragment {
}
