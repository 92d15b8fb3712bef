package cn.dravedor.musicplayer;

import android.appwidget.AppWidgetProvider;

/**
 * The home-screen widget (res/xml/appwidget). MusicContrl.setWidget() fills its views whenever the
 * track or the play state changes.
 */
public class WidgetProvider extends AppWidgetProvider {
}
