/*
 * Runs a tap-through tutorial. Each scene inflates a mock screen layout into a container. Each
 * step of a scene puts a pulsing yellow box over one view and shows a hint in one of three
 * bubbles. The scene list is built once in onCreateView. Taps on the right or left half of the
 * touch overlay, and the options menu, change currentScene and currentStep, then call
 * displaySceneStep. displaySceneStep rebuilds the scene and hands the step to createStepMessage,
 * or sends the host activity to the main screen once the scene index runs past the list.
 */
package hu.galrovan.pazaak.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.galrovan.pazaak.App;
import hu.galrovan.pazaak.GlobalActivity;
import hu.galrovan.pazaak.R;
import hu.galrovan.pazaak.tutorial.TutorialScene;
import hu.galrovan.pazaak.tutorial.TutorialStep;
import hu.galrovan.pazaak.util.DialogFixer;

import java.util.ArrayList;

public class TutorialFragment extends Fragment {

	/**
	 * Filled with the display size in onCreateView; its width is the line that splits taps into
	 * forward and backward halves.
	 */
	private DisplayMetrics metrics;
	/**
	 * Inflated only once per fragment instance and reused on later onCreateView calls, so the
	 * scene list and the current position survive a view rebuild.
	 */
	private View tutorialView;
	private RelativeLayout sceneContainer;
	private RelativeLayout sceneView;
	/**
	 * Replaced by a fresh view on every displaySceneStep call, which must run before
	 * createStepMessage uses it.
	 */
	private View stepOverlay;
	/**
	 * Index into scenes; a forward tap on the last scene can push it to scenes.size(), which
	 * displaySceneStep treats as the end of the tutorial.
	 */
	private int currentScene;
	/**
	 * Index into the current scene's steps; it stays 0 for scenes that have no steps.
	 */
	private int currentStep;
	private ArrayList<TutorialScene> scenes;
	private TextView stepMessageTop;
	private TextView stepMessageCenter;
	private TextView stepMessageBottom;
	private Animation highlighter;
	/**
	 * Only used as a holder while the scene list is being built.
	 */
	private TutorialScene tmpScene;

	public TutorialFragment() {
		super();

		this.currentScene = 0;
		this.currentStep = 0;
		this.scenes = new ArrayList<TutorialScene>();
		this.stepOverlay = null;
		// Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (tutorialView == null) {
			metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			tutorialView = inflater.inflate(R.layout.tutorial, container, false);
			DialogFixer.fixActivityViewTree((ViewGroup) tutorialView,
					App.customFont0, 0);
			
			stepMessageTop = (TextView) tutorialView.findViewById(R.id.textViewHintTop);
			stepMessageCenter = (TextView) tutorialView.findViewById(R.id.textViewHintCenter);
			stepMessageBottom = (TextView) tutorialView.findViewById(R.id.textViewHintBottom);
			
			tutorialView.findViewById(R.id.viewTutorialTouchOverlay).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Compares the touch x with half the display width, not half the overlay
						// width, so both widths must match for the split to fall in the middle.
						if (event.getX() > metrics.widthPixels * 0.5f) {
							// right half: move forward
							currentStep++;
							// Past a scene's last step the tutorial moves to step 0 of the next
							// scene; a scene with no steps moves on at once. For example, on the
							// end scene (index 14, no steps) the step becomes 1, which is >= 0, so
							// the scene becomes 15 and the tutorial exits.
							if (currentStep >= scenes.get(currentScene).steps.size()) {
								currentStep = 0;
								currentScene++;
							}
						} else {
							// left half: move backward
							currentStep--;
							// Going back from step 0 lands on step 0 of the previous scene, not on
							// its last step; scene 0 is the floor.
							if (currentStep < 0) {
								currentStep=0;
								currentScene--;
								if (currentScene < 0) {
									currentScene=0;
								}
							}
						}
						// Every step change re-inflates the whole scene, even when the scene
						// itself stays the same.
						displaySceneStep();
					}
					// Consumes every event, so the overlay keeps the whole gesture and the mock
					// views beneath it never react.
					return true;
				}
			});
			// Fades in, then back out, 1500 ms each way and forever, which makes the highlight
			// pulse.
			highlighter = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fadein);
			highlighter.setRepeatCount(Animation.INFINITE);
			highlighter.setRepeatMode(Animation.REVERSE);
			highlighter.setDuration(1500);
			sceneContainer= (RelativeLayout) tutorialView.findViewById(R.id.relativeLayoutTutorialScreenContainer);
			
			// The order of the adds below fixes the scene indexes that the menu handler jumps to.
			scenes.clear();
			tmpScene = new TutorialScene(R.layout.tutorial_start);
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_matchoverview_0);
			tmpScene.addStep(new TutorialStep(R.id.textViewMatchOverviewTitle, R.drawable.bubble,R.id.textViewHintTop, R.string.tutorial_0_0));
			tmpScene.addStep(new TutorialStep(R.id.buttonMatchOverviewChangeSidedeck, R.drawable.bubble2, R.id.textViewHintCenter, R.string.tutorial_0_1));
			tmpScene.addStep(new TutorialStep(R.id.buttonMatchOverviewChangeWager, R.drawable.bubble, R.id.textViewHintBottom, R.string.tutorial_0_2));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_sidedeckpick_0);
			tmpScene.addStep(new TutorialStep(R.id.linearLayoutTitle, R.drawable.bubble, R.id.textViewHintTop, R.string.tutorial_1_0));
			tmpScene.addStep(new TutorialStep(R.id.buttonSelectCard, R.drawable.bubble, R.id.textViewHintCenter, R.string.tutorial_1_1));
			tmpScene.addStep(new TutorialStep(R.id.buttonUnselectCard, R.drawable.bubble2, R.id.textViewHintCenter, R.string.tutorial_1_2));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_matchoverview_1);
			tmpScene.addStep(new TutorialStep(R.id.linearLayoutMatchOverviewSidedeck, R.drawable.bubble_left, R.id.textViewHintCenter, R.string.tutorial_2_0));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_wagerpick_0);
			tmpScene.addStep(new TutorialStep(R.id.SeekBarWagerMin, R.drawable.bubble2, R.id.textViewHintTop, R.string.tutorial_3_0));
			tmpScene.addStep(new TutorialStep(R.id.SeekBarWagerMax, R.drawable.bubble_left, R.id.textViewHintCenter, R.string.tutorial_3_1));
			tmpScene.addStep(new TutorialStep(R.id.TextViewWagerCredits, R.drawable.bubble_left, R.id.textViewHintBottom, R.string.tutorial_3_2));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_matchoverview_2);
			tmpScene.addStep(new TutorialStep(R.id.LinearLayoutPickerButtons, R.drawable.bubble2, R.id.textViewHintBottom, R.string.tutorial_4_0));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_queue_0);
			tmpScene.addStep(new TutorialStep(R.id.linearLayoutPlayerDetails, R.drawable.bubble_left, R.id.textViewHintTop, R.string.tutorial_5_0));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_match_0);
			// An anchor of -1 highlights nothing; the overlay stays invisible and only the bubble
			// shows.
			tmpScene.addStep(new TutorialStep(-1, R.drawable.bubble_left2, R.id.textViewHintCenter, R.string.tutorial_6_0));
			scenes.add(tmpScene);
			// The extra id names a RelativeLayout inside the scene; displaySceneStep adds the
			// overlay there so the anchor views are its siblings.
			tmpScene = new TutorialScene(R.layout.tutorial_match_1, R.id.RelativeLayoutMatchPanelLeft);
			tmpScene.addStep(new TutorialStep(R.id.imageViewPlayerPanel, R.drawable.bubble_left, R.id.textViewHintTop, R.string.tutorial_7_0));
			tmpScene.addStep(new TutorialStep(R.id.ImageViewPlayerCard0, R.drawable.bubble_left, R.id.textViewHintCenter, R.string.tutorial_7_1));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_match_1);
			tmpScene.addStep(new TutorialStep(R.id.ProgressBarTurnCountdown, R.drawable.bubble2, R.id.textViewHintBottom, R.string.tutorial_8_0));
			tmpScene.addStep(new TutorialStep(R.id.ImageViewSidePlayer1, R.drawable.bubble_left2, R.id.textViewHintTop, R.string.tutorial_8_1));
			tmpScene.addStep(new TutorialStep(R.id.LinearLayoutTurnControls, R.drawable.bubble_left2, R.id.textViewHintBottom, R.string.tutorial_8_2));
			tmpScene.addStep(new TutorialStep(R.id.LinearLayoutTurnControls, R.drawable.bubble2, R.id.textViewHintBottom, R.string.tutorial_8_3));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_match_2, R.id.RelativeLayoutMatchPanelRight);
			tmpScene.addStep(new TutorialStep(R.id.ImageViewOpponentCard2, R.drawable.bubble, R.id.textViewHintCenter, R.string.tutorial_9_0));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_match_3);
			tmpScene.addStep(new TutorialStep(R.id.ImageViewSidePlayer3, R.drawable.bubble_left2, R.id.textViewHintBottom, R.string.tutorial_10_0));
			tmpScene.addStep(new TutorialStep(R.id.ImageViewSidePlayer3, R.drawable.bubble_left2, R.id.textViewHintBottom, R.string.tutorial_10_1));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_match_4, R.id.RelativeLayoutMatchPanelLeft);
			tmpScene.addStep(new TutorialStep(R.id.ImageViewPlayerCard2, R.drawable.bubble_left, R.id.textViewHintCenter, R.string.tutorial_11_0));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_match_4, R.id.RelativeLayoutMatchPanelRight);
			tmpScene.addStep(new TutorialStep(R.id.ImageViewSetOpponent0, R.drawable.bubble, R.id.textViewHintTop, R.string.tutorial_12_0));
			tmpScene.addStep(new TutorialStep(R.id.ImageViewSetOpponent0, R.drawable.bubble, R.id.textViewHintTop, R.string.tutorial_12_1));
			scenes.add(tmpScene);
			tmpScene = new TutorialScene(R.layout.tutorial_end);
			scenes.add(tmpScene);
			
			// At first creation this shows scene 0, the start screen.
			displaySceneStep();
		} else {
			//un-attach from old parent, so views can be garbage collected
			((ViewGroup) tutorialView.getParent()).removeView(tutorialView);
		}
		
		return tutorialView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.tutorialmenu, menu);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean handled;
		// The case values are positions in the scene list: 1 first match overview, 2 side deck
		// pick, 4 wager pick, 6 queue, 7 first match scene, 8 first match_1 scene. Adding or
		// removing scenes before these shifts them.
		switch (item.getItemId()) {
			case R.id.menu_tutorial_matchoverview:
				currentScene = 1;
				currentStep = 0;
				displaySceneStep();
				handled = true;
				break;
			case R.id.menu_tutorial_sidedeckpick:
				currentScene = 2;
				currentStep = 0;
				displaySceneStep();
				handled = true;
				break;
			case R.id.menu_tutorial_wagerpick:
				currentScene = 4;
				currentStep = 0;
				displaySceneStep();
				handled = true;
				break;
			case R.id.menu_tutorial_queue:
				currentScene = 6;
				currentStep = 0;
				displaySceneStep();
				handled = true;
				break;
			case R.id.menu_tutorial_match_screen:
				currentScene = 7;
				currentStep = 0;
				displaySceneStep();
				handled = true;
				break;
			case R.id.menu_tutorial_match_sample:
				currentScene = 8;
				currentStep = 0;
				displaySceneStep();
				handled = true;
				break;
			default:
				// Returning false lets other handlers process items this fragment does not know.
				handled = false;
				break;
		}
		return handled;
	}

	/**
	 * Requires that the current scene has at least one step and that stepOverlay is already
	 * attached to the freshly built scene.
	 */
	private void createStepMessage() {
		TutorialStep step = scenes.get(currentScene).steps.get(currentStep);
		if (step.anchor != -1) {
			// RelativeLayout resolves alignment rules only against sibling views, so the anchor
			// must be a direct child of the layout that holds the overlay.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_LEFT, step.anchor);
			lp.addRule(RelativeLayout.ALIGN_RIGHT, step.anchor);
			lp.addRule(RelativeLayout.ALIGN_TOP, step.anchor);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, step.anchor);
			// Negative margins make the box 4 pixels larger than the anchor on every side.
			lp.setMargins(-4, -4, -4, -4);
			
			stepOverlay.setLayoutParams(lp);
			stepOverlay.setVisibility(View.VISIBLE);
			stepOverlay.startAnimation(highlighter);
		}
		// show the step's bubble and hide the other ones
		if (step.bubble == R.id.textViewHintTop) {
			stepMessageTop.setBackgroundResource(step.drawable);
			stepMessageTop.setText(step.hintTextId);
			stepMessageTop.setVisibility(View.VISIBLE);
			stepMessageCenter.setVisibility(View.GONE);
			stepMessageBottom.setVisibility(View.GONE);
		}
		if (step.bubble == R.id.textViewHintCenter) {
			stepMessageCenter.setBackgroundResource(step.drawable);
			stepMessageCenter.setText(step.hintTextId);
			stepMessageCenter.setVisibility(View.VISIBLE);
			stepMessageTop.setVisibility(View.GONE);
			stepMessageBottom.setVisibility(View.GONE);
		}
		// A bubble id that matches none of the three leaves the hint views as the previous step
		// left them.
		if (step.bubble == R.id.textViewHintBottom) {
			stepMessageBottom.setBackgroundResource(step.drawable);
			stepMessageBottom.setText(step.hintTextId);
			stepMessageBottom.setVisibility(View.VISIBLE);
			stepMessageTop.setVisibility(View.GONE);
			stepMessageCenter.setVisibility(View.GONE);
		}
		
		
	}
	
	private void displaySceneStep() {
		// An out-of-range index, reached only by tapping past the end, returns to the main screen;
		// the host must be a GlobalActivity for the cast below.
		if (currentScene > -1 && currentScene < scenes.size()) {
			sceneContainer.removeAllViews();
			// Inflated against the container for its layout params but not attached; it is added
			// further down, after the overlay is in place.
			sceneView = (RelativeLayout) getActivity().getLayoutInflater().inflate(scenes.get(currentScene).sceneLayout, sceneContainer,false);
			DialogFixer.fixActivityViewTree(sceneView, App.customFont0, 0);
			// Starts invisible; createStepMessage shows it only for steps with an anchor.
			stepOverlay = new View(getActivity());
			stepOverlay.setId(99999);
			stepOverlay.setVisibility(View.INVISIBLE);
			stepOverlay.setBackgroundColor(Color.YELLOW);
			
			// A parentView of 0 means the scene names no inner layout, so the overlay goes into
			// the scene root.
			if (scenes.get(currentScene).parentView == 0) {
				sceneView.addView(stepOverlay);
			} else {
				RelativeLayout parentContainer = (RelativeLayout) sceneView.findViewById(scenes.get(currentScene).parentView);
				parentContainer.addView(stepOverlay);
			}
			
			sceneContainer.addView(sceneView);
			// Scenes without steps, such as the start and end screens, hide all three bubbles.
			if (scenes.get(currentScene).steps.size()>0) {
				createStepMessage();
			} else {
				stepMessageTop.setVisibility(View.GONE);
				stepMessageCenter.setVisibility(View.GONE);
				stepMessageBottom.setVisibility(View.GONE);
			}
		} else {
			((GlobalActivity)getActivity()).actionMainScreen();
		}
	}

}
