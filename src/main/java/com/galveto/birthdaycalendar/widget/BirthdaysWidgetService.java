/*
 * Gives the widget's list adapter a BirthdaysRemoteViewsFactory bound to the application context,
 * which builds every row.
 */
package com.galveto.birthdaycalendar.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * This fetches today's Birthday people
 */
public class BirthdaysWidgetService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return (new BirthdaysRemoteViewsFactory(this.getApplicationContext()));
  }
}
