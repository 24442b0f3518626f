/*
 * Ties a PopupListener to its HomeWebFragment; this class defines no behavior of its own.
 */
package com.cyritro.smart.wwms.ui;

import com.cyritro.smart.wwms.ui.popup.PopupListener;

class HomeWebListener
  implements PopupListener
{
  final HomeWebFragment fragment;

  HomeWebListener(HomeWebFragment fragment)
  {
    this.fragment = fragment;
  }


}
