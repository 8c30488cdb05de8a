package com.renrilin.advantage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.AirconSystemStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneWalkProbe {
    static final String SYSTEM = ("{'system':{'name':'Home','mid':'a1b2c3','rid':'r1','sysType':'MyAir5','myAppRev':'15.1530','postCode':'2000',"
            + "'hasAircons':true,'hasLights':true,'hasThings':true,'drawLightsTab':true,'drawThingsTab':true,'noOfAircons':1},"
            + "'aircons':{'ac1':{'info':{'uid':'ac1','name':'AIRCON','state':'off','mode':'cool','fan':'low','setTemp':24,'myZone':0,'noOfZones':2,'noOfConstants':0,'unitType':17,'activationCodeStatus':'noCode'},"
            + "'zones':{'z01':{'name':'LIVING','state':'open','value':100,'number':1,'type':0},'z02':{'name':'BED','state':'close','value':50,'number':2,'type':0}}}},"
            + "'myLights':{'groups':{'g0':{'id':'g0','name':'Living','state':'off','lightsOrder':['l1','l2']},'g1':{'id':'g1','name':'Garage','state':'off','lightsOrder':['l3']}},"
            + "'groupsOrder':['g0','g1'],'lights':{'l1':{'id':'l1','name':'Lounge','state':'off','value':60},'l2':{'id':'l2','name':'Fan','relay':true,'state':'off'},'l3':{'id':'l3','name':'Door','state':'on','value':100}}},"
            + "'myThings':{'groups':{'m0':{'id':'m0','name':'Blinds','buttonType':'upDown','thingsOrder':['t1','t2']},'m1':{'id':'m1','name':'Garage','buttonType':'upDown','thingsOrder':['g1']}},"
            + "'groupsOrder':['m0','m1'],'things':{'t1':{'id':'t1','name':'Living','buttonType':'upDown','channelDipState':1,'value':100},'t2':{'id':'t2','name':'Fan','buttonType':'onOff','channelDipState':8,'value':0},"
            + "'g1':{'id':'g1','name':'Garage','buttonType':'upDown','channelDipState':10,'value':0}}},"
            + "'myScenes':{'scenes':{'s10001':{'id':'s10001','name':'Evening'}},'scenesOrder':['s10001']},"
            + "'myMonitors':{'monitors':{'n10001':{'id':'n10001','name':'Hot day','monitorEnabled':true,'startTime':450,'endTime':1020,'activeDays':127,'monitorSummary':'When above 30C',"
            + "'actions':{'notificationEnabled':true,'autoActionSummary':', notify'}}},'monitorsOrder':['n10001']}}").replace('\'', '"');

    static PrintWriter log;
    static ActivityMain main;
    static int shot = 0;

    @Test
    public void walk() throws Exception {
        new File("target/walk").mkdirs();
        log = new PrintWriter(new FileOutputStream("target/walk/walk.txt"), true);
        try (AirconSystemStandIn system = new AirconSystemStandIn(0, System.getProperty("walk.system") == null ? SYSTEM
                : new String(java.nio.file.Files.readAllBytes(new File(System.getProperty("walk.system")).toPath())).replace('\'', '"'))) {
            system.pointAppHere();
            RuntimeEnvironment.getApplication();
            try (ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup()) {
                main = controller.get();
                run(3);
                dump("first");
                String steps = System.getProperty("walk", "");
                for (String step : steps.split(";")) {
                    if (step.isEmpty()) continue;
                    if (step.startsWith("back")) { if (top() != main.getWindow().getDecorView()) ShadowDialog.getLatestDialog().dismiss(); else main.onBackPressed(); run(2); dump("back"); continue; }
                    if (step.startsWith("show:")) { main.showFragmentWithMessage(step.substring(5), 0, null); run(3); dump(step); continue; }
                    View v = find(step);
                    if (v == null) { log.println("!! not found " + step); dump("notfound-" + step); continue; }
                    touch(v, step);
                    run(3);
                    dump(step);
                }
            }
        }
    }

    static View find(String step) {
        View root = top();
        if (step.startsWith("text:")) return byText(root, step.substring(5));
        if (step.startsWith("tag:")) return root.findViewWithTag(Integer.parseInt(step.substring(4)));
        int id = main.getResources().getIdentifier(step, "id", main.getPackageName());
        if (id == 0) id = main.getResources().getIdentifier(step, "id", "android");
        return id == 0 ? null : shownById(root, id);
    }

    static View byText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static View shownById(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shownById(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** The topmost visible clickable view under (x, y) in window coordinates. */
    static View hit(View v, float x, float y) {
        if (v.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
            View f = hit(((ViewGroup) v).getChildAt(i), x, y);
            if (f != null) return f;
        }
        return v.isClickable() ? v : null;
    }

    static View top() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return main.getWindow().getDecorView();
    }

    static void touch(View v, String what) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        boolean a = root.dispatchTouchEvent(down);
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
        boolean b = root.dispatchTouchEvent(up);
        log.println("== touch " + what + " at " + x + "," + y + " size " + v.getWidth() + "x" + v.getHeight() + " handled " + a + b);
    }

    static void run(long seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    static void dump(String name) throws Exception {
        View root = top();
        log.println("#### " + (++shot) + " " + name + " status=" + NetworkAwareActivity.Companion.getStatusText().get() + " root " + root.getWidth() + "x" + root.getHeight());
        rootView = root;
        tree(root, 0, root.getWidth(), root.getHeight());
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String safe = name.replaceAll("[^A-Za-z0-9_]", "_");
        try (FileOutputStream out = new FileOutputStream(String.format("target/walk/%02d-%s.png", shot, safe))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static View rootView;

    static boolean isAncestor(View a, View b) {
        for (android.view.ViewParent p = b.getParent(); p != null; p = p.getParent()) if (p == a) return true;
        return false;
    }

    static void tree(View v, int depth, int w, int h) {
        if (v.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "#" + v.getId(); }
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String flags = "";
        if (v.getWidth() == 0 || v.getHeight() == 0) flags += " ZERO";
        if (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > w + 1 || at[1] + v.getHeight() > h + 1) flags += " OFF";
        if (v.isClickable()) {
            flags += " click";
            View over = hit(rootView, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
            if (over != null && over != v && !isAncestor(v, over) && !isAncestor(over, v)) {
                String hid = "";
                try { hid = over.getResources().getResourceEntryName(over.getId()); } catch (Exception e) { }
                flags += " COVERED-BY " + over.getClass().getSimpleName() + " " + hid;
            }
            if (v instanceof android.widget.Button && ((TextView) v).getText().toString().trim().isEmpty() && v.getBackground() == null) flags += " NOWORD";
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            flags += String.format(" color=#%06x size=%.0fpx", t.getCurrentTextColor() & 0xffffff, t.getTextSize());
            if (t.getLayout() != null && t.getLayout().getHeight() > t.getHeight() - t.getPaddingTop() - t.getPaddingBottom() + 2) flags += " CLIPPED";
        }
        log.println("  ".repeat(depth) + v.getClass().getSimpleName() + " " + id + " [" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "]" + text + flags);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), depth + 1, w, h);
    }
}
