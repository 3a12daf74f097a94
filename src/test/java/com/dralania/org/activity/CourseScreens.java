/*
 * Helpers shared by the course tests. start and stop bracket a test class by serving the course
 * data and pinning Joda's clock, and login posts a session event before screens open. next and
 * nextFor pick up the screen the last tap started and build it, and returnResult feeds a finished
 * screen's result back. row, rowCount and finishing turn list and screen state into views and
 * conditions that waitFor can poll.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.event.UserLoginEvent;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** What the course and timetable tests share: the stand-in on their data, a session, and ways to wait and tap. */
final class CourseScreens {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private CourseScreens() {
    }

    /** A screen to start others from, as the app's own screens do. */
    static Activity caller() {
        // The app's launch helpers take an activity to start from; a bare Activity serves that
        // purpose.
        return StandInTestBase.open(Activity.class, null);
    }

    /** The stand-in answering from src/test/resources/course; "today" is Wednesday 15 May 2024. */
    static void start() throws Exception {
        StandInTestBase.startStandIn(new File(CourseScreens.class.getResource("/course").toURI()));
        // Joda's clock is pinned to the start of one fixed day, so date-dependent screens see the
        // same day on every run; stop must undo this or later tests inherit the frozen time.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate(2024, 5, 15).toDateTimeAtStartOfDay().getMillis());
    }

    static void stop() {
        // The clock is reset before the server stops, so the reset still happens if the server
        // shutdown fails.
        DateTimeUtils.setCurrentMillisSystem();
        StandInTestBase.stopStandIn();
    }

    /**
     * No server call is made: the login event alone gives the screens a token, a user id and an
     * organisation name.
     */
    static void login() {
        UserLoginEvent event = new UserLoginEvent();
        event.model = new LoginModel();
        event.model.data = new LoginModel.Result();
        event.model.data.auth_token = "course-token";
        event.model.data.user_id = 31;
        event.model.data.user_number = 8801;
        event.model.data.short_name = "小树机构";
        EventUtils.postEvent(event);
    }

    /** The screen the last tap started, checked to be of the given class, built and shown. */
    static <T extends Activity> T next(Class<T> cls) {
        // Each call takes the next recorded start from the application, so successive calls see
        // successive screens.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return StandInTestBase.open(cls, intent);
    }

    /** The screen an activity started for a result, built and shown. */
    static <T extends Activity> T nextFor(Activity caller, Class<T> cls) {
        // Only starts made by this caller for a result are looked at, not plain starts recorded on
        // the application.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return StandInTestBase.open(cls, intent);
    }

    /** Hands a finished screen's result back to the one that started it. */
    static void returnResult(Activity caller, Activity finished) {
        assertEquals(true, finished.isFinishing());
        // receiveResult needs an intent naming the started class, so one is rebuilt from the
        // caller and the finished screen's class.
        Intent started = new Intent(caller, finished.getClass());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps the title bar's right-hand button (setRight). */
    static void clickRight(Activity a) throws Exception {
        // Settling first makes sure the toolbar menu is inflated, since setRight may run after the
        // screen is shown.
        StandInTestBase.settle();
        Menu menu = ((Toolbar) a.findViewById(R.id.layout_title_tb)).getMenu();
        // The right-hand button is taken to be the menu's first item.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }

    static int rows(AbsListView list) {
        // This counts adapter items, so it is correct before any row is laid out.
        return list.getRecyclerView().getAdapter().getItemCount();
    }

    static View row(AbsListView list, int position) throws Exception {
        final RecyclerView rv = list.getRecyclerView();
        // The RecyclerView is measured and laid out at 480×1600 so its holders are bound; without
        // a layout, findViewHolderForAdapterPosition finds nothing, and rows beyond that height
        // would also be missing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static Callable<Boolean> rowCount(final AbsListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition is re-read on every poll, so waitFor sees the list as it fills.
                return rows(list) == n;
            }
        };
    }

    static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing is what the screens here do once their save request has returned.
                return a.isFinishing();
            }
        };
    }

    /** How many requests the stand-in got for paths ending so. */
    static int count(StandInServer server, String pathSuffix) {
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            // The match is on the path suffix, so any prefix before the endpoint is ignored.
            if (r.path.endsWith(pathSuffix)) {
                n++;
            }
        }
        return n;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        // The search is depth-first, checking a view before its children, and returns null when
        // nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
