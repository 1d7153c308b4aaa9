/*
 * Shows a draggable floating button over other apps that starts or stops the recorder from
 * CallBroadcastReceiver.getRecorder. show builds the view in the background through createView.
 * Then, on the main thread, it replaces any attached view, places it at the saved or default
 * position, and stores it in layout and button. The click listener, the drag handler and show
 * share the fields p, layout, button and windowManager, so clicks and drags act on the view
 * attached last. A dragged position is saved to MainAppData when the finger lifts.
 */
package com.zenrelix.callu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class RecordWidget {

    /**
     * Created lazily by getInstance, with no locking.
     */
    private static RecordWidget instance;

    RelativeLayout layout;
    /**
     * Layout params of the attached window. The drag handler moves the window by changing x and y
     * here.
     */
    WindowManager.LayoutParams p;
    /**
     * The last dragged position not yet saved; 0 in both means there has been no drag since the
     * last save.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Does nothing while no recorder exists. Otherwise it stops a running recording or starts a
     * new one and sets the attached button's icon to match. Any exception is only printed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();

            try {
                Context context = view.getContext();

                if (CallBroadcastReceiver.getRecorder(context) == null) {
                    return;
                }

                if (CallBroadcastReceiver.getRecorder(context).isRecording) {
                    CallBroadcastReceiver.getRecorder(context).stopRecording();
                    button.setImageResource(R.drawable.rec_button);

                } else {
                    CallBroadcastReceiver.getRecorder(context).startRecording();
                    button.setImageResource(R.drawable.stop);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private ImageButton button;
    private WindowManager windowManager;

    public static RecordWidget getInstance() {
        if (instance == null) {
            instance = new RecordWidget();
        }

        return instance;
    }

    /**
     * Builds a new overlay view without attaching it. Returns null on failure.
     */
    private View createView(Context context) {
        try {
            final RelativeLayout view =
                    (RelativeLayout) View.inflate(context, R.layout.rec_widget, null);
            ImageButton button = view.findViewById(R.id.widgetbutton);
            button.setOnClickListener(clickListener);

            // The icon follows the recorder state at build time: stop while recording, and the
            // record icon otherwise, including when no recorder exists.
            if (CallBroadcastReceiver.getRecorder(context) == null) {
                button.setImageResource(R.drawable.rec_button);
            } else if (CallBroadcastReceiver.getRecorder(context).isRecording) {
                button.setImageResource(R.drawable.stop);
            } else {
                button.setImageResource(R.drawable.rec_button);
            }


            view.setOnTouchListener(new View.OnTouchListener() {

                private int startX;
                private int startY;
                private float startRawX;
                private float startRawY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int eventaction = event.getAction();

                    switch (eventaction) {

                        // Remembers where the window and the finger started, so each move is
                        // applied as an offset from the start rather than from the previous event.
                        case MotionEvent.ACTION_DOWN:

                            startX = p.x;
                            startY = p.y;
                            startRawX = event.getRawX();
                            startRawY = event.getRawY();
                            return true;

                        case MotionEvent.ACTION_UP:
                            // A tap without movement leaves lastX and lastY at 0, so nothing is
                            // saved. A drag that ends exactly at 0,0 is not saved either.
                            if (lastX == 0 && lastY == 0) {
                                return true;
                            }

                            MainAppData.getInstance().setWidgetX(lastX);
                            MainAppData.getInstance().setWidgetY(lastY);

                            lastX = 0;
                            lastY = 0;

                            return true;


                        case MotionEvent.ACTION_MOVE:

                            // Example: a window at x 200, touched at raw x 500 and moved to raw x
                            // 560, gets x 260.
                            p.x = startX + (int) (event.getRawX() - startRawX);
                            p.y = startY + (int) (event.getRawY() - startRawY);


                            try {
                                windowManager.updateViewLayout(layout, p);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            lastX = p.x;
                            lastY = p.y;

                            return true;


                    }
                    // Other actions, such as cancel, are not consumed and leave lastX and lastY as
                    // they are.
                    return false;
                }
            });

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
            return null;
        }
    }

    /**
     * pendingResult is finished in doInBackground once the view is built or has failed, before it
     * is attached. A null view from createView means nothing is shown.
     */
    public void show(final Context context, final BroadcastReceiver.PendingResult pendingResult) {
        new AsyncTask<String, Integer, View>() {

            @Override
            protected View doInBackground(String... params) {
                try {
                    return createView(context);
                } finally {
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                }
            }

            @Override
            protected void onPostExecute(View view) {
                if (view != null) {
                    try {
                        // Exactly one window type is picked: TYPE_TOAST below API 25, TYPE_PHONE
                        // on API 25, and TYPE_APPLICATION_OVERLAY from API 26.
                        int viewType = WindowManager.LayoutParams.TYPE_TOAST;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            viewType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            viewType = WindowManager.LayoutParams.TYPE_PHONE;
                        }

                        p = new WindowManager.LayoutParams(
                                // Shrink the window to wrap the content rather than filling the screen
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                // Display it on top of other application windows
                                viewType,
                                // Don't let it grab the input focus
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                // Make the underlying application window visible
                                // through any transparent parts
                                PixelFormat.TRANSLUCENT);

                        int lastx = MainAppData.getInstance().getWidgetX();
                        int lasty = MainAppData.getInstance().getWidgetY();

                        // The saved position is used only when the saved X is non-zero. A saved X
                        // of 0 falls back to 200, 400 even if the saved Y differs.
                        if (lastx != 0) {
                            p.gravity = Gravity.NO_GRAVITY;
                            p.x = lastx;
                            p.y = lasty;
                        } else {
                            p.gravity = Gravity.NO_GRAVITY;
                            p.x = 200;
                            p.y = 400;
                        }

                        // Removes any view already attached, then attaches the one built by
                        // createView, so at most one is shown.
                        if (layout != null) {
                            hide();
                        }

                        // Kept in a field for the drag handler and hide, which use the window
                        // manager from the latest show.
                        windowManager =
                                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        windowManager.addView(view, p);
                        layout = (RelativeLayout) view;
                        button = view.findViewById(R.id.widgetbutton);
                    } catch (Exception e) {
                        ErrorReporter.recordError(e);
                    }
                }
            }
        }.execute();
    }

    /**
     * layout is cleared only when removal succeeds. If removeView throws, the exception is dropped
     * and layout keeps the view.
     */
    public void hide() {
        if (layout != null) {
            try {
                windowManager.removeView(layout);
                layout = null;
            } catch (Exception e) {
            }
        }
    }
}
