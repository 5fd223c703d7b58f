/*
 * Home screen with an auto-starting image carousel that can also be swiped, plus a login button
 * and a free-course button. onCreateView fills the ViewFlipper with one inflated page per drawable
 * in imgs. It then sends the flipper's touch events through a GestureDetector that uses this
 * fragment as its listener. Of the gesture callbacks only onFling acts: a horizontal fling of at
 * least 100 pixels moves the flipper forward or back, after setting slide animations for that
 * direction. The login button opens LoginActivity unless ApplicationData reports a logged-in user,
 * in which case it only shows a toast.
 */
package com.dalmevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dalmevik.R;
import com.dalmevik.activity.FreeCourseActivity;
import com.dalmevik.activity.LoginActivity;
import com.dalmevik.bean.ApplicationData;

public class HomePageFragment extends Fragment implements GestureDetector.OnGestureListener,
        View.OnTouchListener {
    private ImageButton login_btn;
    private ImageButton freecourse_btn;
    private ViewFlipper myViewFlipper;
    /**
     * The order of this array is the order of the carousel pages.
     */
    private int[] imgs = new int[]{
            R.drawable.study,
            R.drawable.ketangkejian,
            R.drawable.tongdao,
    };

    private GestureDetector detector;
    private View view;
    private int displayedChildIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_homepage, container, false);
        myViewFlipper = view.findViewById(R.id.viewflipper);
        myViewFlipper.setOnTouchListener(this);
        // onDown returns false, so onTouch returns false for the down event; because the flipper
        // is long-clickable, it consumes that down event itself, so the rest of the gesture still
        // reaches onTouch and onFling can fire.
        myViewFlipper.setLongClickable(true);
        myViewFlipper.setAutoStart(true);
        // This fragment is the gesture listener, and the detector only sees the events passed to
        // it in onTouch.
        detector = new GestureDetector(this);
        addFlipperView(view);

        login_btn = view.findViewById(R.id.home_login_btn);
        freecourse_btn = view.findViewById(R.id.freeCourse);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApplicationData.getInstance().getmIsLogin()) {
                    // The toast text means "You are already logged in".
                    Toast.makeText(getActivity(), "您已经登陆了", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(view.getContext(), LoginActivity.class);
                    view.getContext().startActivity(intent);
                }
            }
        });

        freecourse_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FreeCourseActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    /**
     * The parameter only supplies the context for inflation; the pages go into myViewFlipper,
     * which must already be assigned before this runs.
     */
    public void addFlipperView(View v) {
        for (int i = 0; i < imgs.length; i++) {
            // Inflated with no parent, so the page root's layout_ attributes from XML are not
            // applied, and addView gives it default layout params.
            View view = LayoutInflater.from(v.getContext()).inflate(
                    R.layout.view_flipper,
                    null
            );
            ImageView iv = view.findViewById(R.id.viewflipper_img);
            iv.setBackgroundResource(imgs[i]);
            myViewFlipper.addView(view);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        displayedChildIndex = myViewFlipper.getDisplayedChild();
        ImageView iv_flipper = myViewFlipper
                .getChildAt(displayedChildIndex).findViewById(R.id.viewflipper_img);
        // e1 is the down event and e2 the last move, and velocity is ignored. Example: down at
        // x=400 and up at x=250 is 150 pixels, a leftward swipe that shows the next page; down at
        // 250 and up at 320 is only 70 pixels and changes nothing.
        if (e1.getX() - e2.getX() >= 100) {
            showNextView();
        } else if (e2.getX() - e1.getX() >= 100) {
            showPreviousView();
        }
        // The flip has already happened; false only reports the fling as unhandled to the
        // detector.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned as the listener's result, so a false here lets the
        // flipper's own touch handling run.
        return detector.onTouchEvent(event);
    }

    /**
     * 轮播到上一张
     */
    private void showPreviousView() {
        // Both animations are set on every call because next and previous share the same in and
        // out slots but slide in opposite directions.
        myViewFlipper.setInAnimation(
                AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.push_right_in
                )
        );
        myViewFlipper.setOutAnimation(
                AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.push_right_out
                )
        );
        // showPrevious wraps from the first page to the last.
        myViewFlipper.showPrevious();
    }

    /**
     * 轮播到下一张
     */
    private void showNextView() {
        myViewFlipper.setInAnimation(
                AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.push_left_in
                )
        );
        myViewFlipper.setOutAnimation(
                AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.push_left_out
                )
        );
        // showNext wraps from the last page back to the first.
        myViewFlipper.showNext();
    }
}
