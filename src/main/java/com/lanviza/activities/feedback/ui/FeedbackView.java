/*
 * Builds a feedback form as a vertical layout: a FeedbackController view on top, then a scroll
 * view holding an optional unsent-count banner, email and message fields, and either a screenshot
 * thumbnail with edit and remove controls or buttons to take a screenshot or a screen recording.
 * Button taps are forwarded to the controller (takeScreenshot, recordScreen, editScreenshot,
 * onScreenshotRemoved). showPreview swaps the scroll view for a SketchView drawing surface over a
 * copy of the screenshot. resumeEditing then stores the drawn copy through setScreenshot, while
 * hidePreview discards it. The screenshot and previewView fields carry this state between the
 * calls, and the controller is told of each preview change through setPreviewing.
 */
package com.lanviza.activities.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanviza.FeedbackOptions;
import com.lanviza.activities.feedback.FeedbackController;
import com.lanviza.activities.feedback.FeedbackListener;
import com.lanviza.localization.Translations;
import com.lanviza.utils.DisplayUtils;
import com.lanviza.utils.ImageUtils;
import com.lanviza.utils.LocalizedText;
import com.lanviza.utils.StringKeys;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class FeedbackView extends LinearLayout {
	/**
	 * Each of the three Base64 strings goes through ImageUtils.decodeBase64 and is scaled to a
	 * 40dp square drawable shown left of a button's text. This one is used by both "Take a
	 * screenshot" buttons: the one built when there is no screenshot, and the remove button after
	 * it has been clicked.
	 */
	private static final String screenshotIcon =
		"iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAACXBIWXMAAAsSAAALEgHS3X78AAANp0lEQVR4Xu1dX4hU1xk/5864OxEzO9LG3Qcf9sGChQgJ5MFCSpS2uEFhlRidbYUk9I+7kwSFCrbEUkMTagilK627a5sSQ213Vg0mRImhKRpSSKB9CFRIIHnYBx92bYsz45Ls6tx7+vvGmXS16+4598/ce+5+F8R1PX++8/t+99zvfOc73xGCH0aAEWAEGAFGgBFgBBgBRoARYAQYAUaAEWAEGAFGgBFgBBgBRoARYAQYAUYgnQjINA6rVK7uU0IMJ2lsSqqdY7sLrydJpjBkSR2BhiZqTwilToQBTsht1B2l+o4NFP4acruxNpcqAg1OVB6TSpaBaDZWVO/e+Yx05KMju/J/S6h8xmKlhkClU7WHlafeBgKrjFFob4Up15Obf/fd/Cft7Taa3lJBoMHy9ful8D6wgDwtLU5JJ/PgyK5VU9GotX2tOu3rKpqefvTn2nqQ5y8WkYeA6BGee7F0aqYnGlTa16rVBCIFZB11tqEQyx6sEtcr1z1dOnU16Z/cRZG1lkAEvPLct0kRlnHnf+JK8bBSnacPX1RJNfqXhNZKAj35qsopt5MM5geWHGHSCyjRN3X1+njSxbybfNYRiN7W3MrrfxR4e20F/U65pVI7h8rVX9s4HusIND1dHSXAbQR7CZn3l8qV52wbl1XL+KGJystCyQO2gWwkrxLPjA50HTOqE2PhUAmEJfVXMxmxFYbtNswSa5uro94Yx8ddCzEplLgCICalUOdE5sb5kV1rZsICJhQCNfwZnvsciDMIwaxdUYQFasLbmVVSHMl1eEeHd6yuBJU1MIGGxqtbYdCehCCFoMJw/fYhoKS8gq/E46PFrg+D9BrIiKawCZDnDSZPEBXEU7dpYlykDeggEviegZ4u1/o9oYg8/NiNwCzE3+x3JvJFoMHxa71SOv9Ex1a74e3We3jS0+cs1+Fu8GMT+fuESefnTJ7wFBh3S/Q5m73h7PMjh/EMVDpVXac88amfzrhOohGYlc7cfaZLfOMZSLkqkNGVaAiXt3A54XZsNYXAmEBCyG2mnXB5OxBQPnRrTCDlyF474GApfSBgrFtjAjX9Bz5k4yqJR0AK2n4yeowJZNQ6F7YNgehnINsQYXmjRYBnoGjxTX3rTKDUqzjaATKBosU39a0zgVKv4mgHyMFfwBf7Of/whLiMHxC9p6YywplCpMG0Ul7j5KiTyaz1lNctPUnnz3oQkLUWb95Gq48UhcSr5UqgOvC7pIQ6s6Lunv/Nnq9QyOdiz+RC/0n7gp6S/dJT29N0SsSEW8abqTh+ghfP1kddhrv+iOPMvWm6abjUiCke3HG8x6SQP0FZY3/KUu236/8RF2TEiWUxAzXCN4U41L0m/6fDmyXNPqE/yLbxbzR6HIceX1t5T20v3rLD+Hfqw3zTTqAKbJojs1/kj554SlLkXeRPs5+j+89ee+3GXOYgPpP70Wku8o5j6sBouiIZLfqEvdvZ6T3uJ8ouTF08e/I/a+vZ7Fto04pj2KafsLQu44e7u/OPxk0eIiIZ6AjU+iZ+pMxpqXvS9gmrI8Xd4MhA/g9J0lTTYB8YnKh+IlXDNkrNk6YZCFm/5OakkWc+U8Z2dz3vCLkdvwvtZGjcTEwLgchA3mFD8spjxfybINGeuBUfVv/pIJCUg37PNS0GJB3ZJv9OWGC32iESwZudik+Z9aswOO6OjBTzPw2iZMo59K+p6iOebMR7b8Qf2rLondcm+Y6uNJMUXJIZ+U4Ysx1WtJRYqhhE9rDrmq7C7DaipbiwZs29P/ML4q0jSurg9HRtp5ByMacf4dSL7QoiFaUTPgTl0z5ZGdlWX/KbbRWrsx8qr5NS9FmxxF8IZ5tnIBjNc1/zsyXRSEPjKErmRNlEgjr5KvgcDTty7ld+ZGn6ieicXVA5/L5Ht9UznYGstYHg4T3sR2FYSm8BeUhhYXmIC7Q091Tu473jlYdMtdjwEwmZqHs9TMZgK4E+6+nuMvb1DI1XDkLZ5wBQ6HtUdFrFkfL9wXL1eyYKoLIdne5L+Ctwrh7TfsMobyWBsAw+YLopijxGo7BzjgC0KO2+HGyCk0RUE+WQxxz1DpvUSUpZGwn0IS2DTQBsJK+UDXunPQ+IajoTff5F/jiEm2yPgOH1Yh2BTP0nlEENMUAvhAeZXkuYUV4xsYloFx92Hc2QVj22EajSsyavfd8WrXAw88S1iZmTjnPW5CoDz3Osu5DOLgLBADaxfW5ms7/A6xxbEiwyrD3V+WPdKaURlKaEVXeJWUUg5ein1Lt1BZSIfc8Jq779JrfyIHmFVWkDbSLQrCNvvKP7Nkvh0uwT5YpLV5QCLoXRXpU5UhktEHSFiKqcPQSS4pKu4/CW3ZGoPEba+10ju7o+w8xpzW2G1hAIQera+Yw9r7M/IbNP68XvoSs5dWcBnFHTHqtum1GVs4ZAjieXOrv1JUawO/qiAsxvu0gNuEW3LuTXHqtum1GVs4ZA8JFo3y8KQ3RTVIAFaNdEJu2xBpAnlKrWEIiOGuuOOJFZ1Ayyf2G1yQTSVbZuuQ7X1QK14TxM5qMtlyMd7Zcl7qFaMwNpnF9vYHkjk0nqBbxZ3fBYz3XZBorrzUBIRRJ8PwsOP5t1tGRb4XqRHL+OQifWzEC63txWSpYowArapm7oK06yan/ugsoUtL41BBLiptanaWxg9WRQUCKqry0X4p26I5Ih9GatIZCnHBNQtQzu0NFcvEFtmVzhab0sbZZ/we6sIRDihg1AVUn05OrLJE3GGi+NrCEQHIm9ulBJ5VDcc6IeR+HCW91H2ZOgyhoCYXP0fl3860okbUe7cl9P13u68kMp2mPVbTOqctYQCN7lPmT/0jo71cwW9m5UoJm3q87oBsKRIxQbx8bHg8xlCqeGNQTCcFflVtYe0R02MnU8r1s24nK4yE3SsR2t52Y2Y3xnl1bDERWyiUACs9BOXRxunV3Xj2DUbddHuTGK8dGth8WC9hh124yynFUEMg0Scz2Hki7E6dWtuJ58UVeBzQD8Tbrlk1DOMgIJo8As2ELICCbbdx7sdo3WcQSp2LTHtHSdwEC4JeW2jUBIutpIiqD9NDKWKTGmXSGsgkodQkYy7RhuSjEjhaIc01Y91hEIZOjDvfVG03x3T/5ZaEXfDxNUhSDs6EBB23Cm7qavXseZen1XRVARw6pvH4EwcsTLvGwCAC2hkbV1RztmIswih0YHuoZM5CP3BJbubT89ayLj3cpaSSDyk5TGK7tNACASkWJhE/0gIsN6BgTdNlIsaBvNLfnvyVX3JTKKUgNgKwlE48L1BS+Q3aAxxtuKkE2EldGGEJf4cHyLE9l6/esg6HlTeZDRvoCsIdbZPq1xWksgDGDd1HTt96YKo/K0OhstFnbAwUcJwP16rOEeUG8o4Tw4Vux6Sjdicr689ALMzTmn8bvQ8xX5wcVPHeM32E8nUdXBAbwnS+XqRyPFrqN++mgmyvwOhZpiCdSvpIckm7KVZPP/mmxc2uKpS1ieXwjjxh/kZiRb7tt+ZE9KHZtzJLYwJH/LNpMlsw74WOn1Sun0eErVKaDfzwyzWD+l8dr3lVSv6MjSzjKmORLTQCDClzy+36BPUzvB9tsXnVJFpteLqJ+4L4ApgWy2gebrr5B11Fl8iihlbqIfpAfeCPKQ3ZM48vgBLi0EwgparEf21Q8oC6sfINpRZ2ii9gT6oZnHILqyHZL57yM1BGpCQCl3z8Gw3ucfkvBr0mqrVK79EvswJ9C6VkxT+FJE02LaCEQoZTEbDSPJ5at+/ERhw0w77NNXa28hJNdaX89imKSRQI3x0hIfy+SPTT3WYRGIyDtYruzFVQaf0v5dWO0mrZ3UEqgJ9Dr4bsr4pP3ddAM2iKKeLtf6ibwIDqMogNTYOwthkoqVwFLKpr0z+HQuDk1UL0gpXwzjpp07+6QZZ+pq7VuNaw+EImfksniWBYG+1CQ+JYgn6rt10446h9npzOzn+ff83uhM9o2nOrZIT27HjLMNn01rtyT8sj0tjkS/46d6MyDSBRDqMj45k5TIypEe0qusmGqdZaeTEpT1g44c0wFHz1FrAdxG2Dab0raqMnUkLq8ZaGGarWoG6yOYHTntUUYpMg1duuK8UYOCqlvGIgiG4P4gfE1X3bQb0enSVgJHwwRKoFJsEokJZJO2EigrEyiBSrFJJCaQTdpKoKxMoAQqJS6RKOLStG8/BNLOtGUqDJePFwG4M6InEPwkxp3ECwv3rotAW2YgT7bxhKfuyLlcKAhgcjA+vWv8CYObP2nZv0IBjxsRddcVxufajAk0smv1RwDbmKmsoGQjgNlnzCSTSGs0xgSiijhMF3fenWRrwz7pKsLJGB/JpmH6ItBY8d7L2FR8xj6cWOIFEKhjRtijm0X/zvq+CESNjBULx/HXMKvEbgTw6Trg50x/a9TG8UB3wkVxv4iR+S1+z6EhdnFpBvFNe44V84EWRb5noBZWNBNRggE2rO1hD2UTwaU0G4KSh0YceAaaD1vp1LUHcKdFv4M8ORCSbpxJdUC5LZRpJoWYpDBemZGvm2SNtWWMLCcjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAowAI8AIMAKMACPACDACjAAjwAgwAoyAHgL/BX/5/WkcCsxxAAAAAElFTkSuQmCC";

	/**
	 * Used on both "Take a screen recording" buttons: the one built up front and the one added
	 * after the screenshot is removed.
	 */
	private static final String recordingIcon =
		"iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAACXBIWXMAAAsSAAALEgHS3X78AAAEXklEQVR4Xu2cvU5UQRiGZ1YSGw3YGEsKSwsLL8BSEy2MRunEwkhIjBpvgEug8afczvUnsZDGihsgkcLCwgtAGyESwxbseCiMiUY5u+f7Zt5hn01oyMw37zzvw2EplhB4QQACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAgfIEonWElfU083Xr++0U00Iz+2zzNW99xhGbtxlC2kgxvnl+a/Z9bXczFWj51e6ZMNp/l0K4UBsIhbwNt36vN7z/9ObpXYU8bTL02ixquyaNRi+Qpy2tv9c1P82LKR1/PfmE/DvNBFoabN9rHsUX81/hiJ2YwqWll9vXPW+1PNh5YDXfTKAY4g2rUNM+J6a46MXgQJ7mt8Sq1XwzgZpAvO+xaiWEc3ajfk+yludgsqVAcx6XntKZ5n+5eshjLdCUdq1/bS95EEi/+84JPeVBoM71aA/wlgeBtPvvlC6HPAjUqSLdzbnkQSBdByZOllMeBJq4Js2NueVBIE0PJkpVQh4EmqgqvU2l5EEgPRfGTlRSHgQauy6tDaXlQSAtH8ZKoyAPAo1Vmc5iFXkQSMeJ1kmU5EGg1rVpLFSTB4E0vGiVQlEeBGpVXflFqvIgUHk3Dk2gLA8CHVpf2QXq8iBQWT/+e3oN8iCQsECWH73xvKblpzI8czJblAACiRZTSywEqqUp0ZwIJFpMLbEQqJamRHMikGgxtcRCoFqaEs2JQKLF1BILgWppSjQnAokWU0ssBKqlKdGcCCRaTC2xEKiWpkRzIpBoMbXEQqBamhLNiUCixdQSC4FqaUo0JwKJFtPEMvtn4J5XRCBPuh1mP1uYfVSDRAjUoWTvrTVIhEDeFnScry4RAnUsOMd2ZYkQKIcBBmeoSoRABuXmGqEoEQLlat/oHDWJEMio2JxjlCRCoJzNG56lIhECGZaae5SCRAiUu3Xj80pLhEDGhZYYV1IiBCrRuMOZpSRCIIcyS40sIREClWrb6dzcEiGQU5Elx+aUCIFKNu14di6JEMixxNKjc0iEQKVbdj7fWyIEci5QYbynRAik0PAfGWIIn6xjeUlkKdBn60tP67yUwobH3T0kshMohYHHpadxZgxpzeve1hI1T0ub18O33+aGw96HZtq8zcSpnbLWlHy1ltubPYFWr53a3h/Fy83FN2u5vGDOzdg7dlcw1z8jmT2Bfp2wsp5mvmztPA4hXgkxnG++f6ImIGWypo8p9vp7P04+6d+Je2UycCoEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCol8BP1KXcmOE9mckAAAAASUVORK5CYII=";
	/**
	 * Only shown on the remove button until it is first clicked; the click swaps it for
	 * screenshotIcon.
	 */
	private static final String removeIcon =
		"iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAACXBIWXMAAAsSAAALEgHS3X78AAAEL0lEQVR4Xu2asWpUQRiFZ24sNaudha8g6HsIdmGV9GoQtLDxAewj6CZaWQbBQojvYWFpYWFhIZiAZdzrbBEQJdlA5uz8nvnSpMjm3Dnf+e5mN2xKfEEAAhCAAAQgAAEIQAACEIAABCAAAQhAAAIQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAgfMSyOcNiP77W3uHj8aUtlucs8B9PJtOnre49qquaS1QS3mOB3SXyFagCPL0IJGlQJHkcZfITqCI8jhLZCVQZHlcJWom0IO9w/LmiK9aBHamkyZbDrUKkNMnAQTqc/dqrRGoGso+gxCoz92rtUagaij7DEKgPnev1hqBqqHsMwiB+ty9WmsEqoayzyAE6nP3aq0RqBpKgiAAAQhAAAIQgAAEIAABCEAAAmoCTT7FdlopPql4+uStPnl40qn4P5D6FjXPRyDzgdX1EEhN2DwfgcwHVtdDIDVh83wEMh9YXQ+B1ITN8xHIfGB1PQRSEzbPRyDzgdX1EEhN2DwfgcwHVtdDIDVh83wEMh9YXQ+B1ITN8xHIfGB1PQRSEzbPRyDzgdX1EEhN2DwfgcwHVtdDIDVh83wEMh9YXQ+B1ITN8xHIfGB1PQRSEzbPRyDzgdX1EEhN2DwfgcwHVtdDIDVh83wEMh9YXQ+B1ITN8xHIfGB1PQRSEzbPRyDzgdX1EEhN2DwfgcwHVtdDIDVh83wEMh9YXQ+B1ITN8xHIfGB1PQRSEzbPRyDzgdX1EEhN2DwfgcwHVtdDIDVh83wEMh9YXQ+B1ITN8xHIfGB1PQRSEzbPRyDzgdX1EEhN2DwfgcwHVtdDIDVh83wEMh9YXQ+B1ITN8xHIfGB1PQRSEzbPRyDzgdX1EEhN2DwfgcwHVtdDIDVh83wEMh9YXQ+B1ITN8xHoPxp4zPlrtONGFOhbNEhRzpPHEYGWjZFTCgdp2ZlX9XOegc5Aep7T/hke1uVDys0Vjk24P2FDnr/v0o7lpY9+/Uoflj9stY8IJ9Bs48rHgiDcnbbaWf69Wnn22X19d/1763P8ff1wAi0OOKbhafl2FA1Ww/McpGHtWcPrn3jpkALtTi99GtP4MCKwBmc6KnfU5mzjYsh3pyEFWoy0O738qnzbbjBYqEuWP11Pdu5Mwr32OYZUzhf76/7ewb2c8otyyguxT1r9dD+HlDdfTtdDv6kI+wx0PMfimai8JrrZ0wvrMaU34zi/Hl2exUbhn4H+vK+33v64MR+H28OYbhXI18rPrla/7xsELv5BmOfjl/L2YT+v5XezjcnnBsfgkhCAAAQgAAEIQAACEIAABCEAAAhCAAAQgAAEIAABCEAAAhCAAAQgAAEIQAACEIAABCAAAQhAoBGB3xrFcrF2mNpHAAAAAElFTkSuQmCC";

	/**
	 * getMessageField and getNameField both return this same field.
	 */
	private final EditText messageField;
	private final EditText emailField;
	/**
	 * Created once in the constructor and added as the first child, so it stays above the scroll
	 * view and remains on screen while the preview replaces the form.
	 */
	private FeedbackController controller;

	/**
	 * This field and thumbnailView are only created when the constructor receives a non-null
	 * screenshot; otherwise they stay null.
	 */
	private TextView editHintView;
	private ImageView thumbnailView;
	/**
	 * Wraps the whole form; set to GONE while a preview is showing and back to VISIBLE by
	 * hidePreview.
	 */
	private final ScrollView scrollView;
	/**
	 * Starts as the constructor argument; setScreenshot replaces it, and after resumeEditing it
	 * holds the drawn-on copy from the SketchView.
	 */
	private Bitmap screenshot;
	/**
	 * Only written by setScreenshot: true after a null bitmap is passed, false after a non-null
	 * one.
	 */
	private boolean screenshotDisabled;
	/**
	 * Non-null exactly while a preview is attached to this layout; isPreviewShowing and the guards
	 * in showPreview, hidePreview and resumeEditing all rely on this.
	 */
	private SketchView previewView;

	/**
	 * Both fields are always created, even when the email field is hidden, so getEmailField and
	 * getMessageField never return null. A null screenshot builds the "take a screenshot /
	 * record" variant.
	 * noSession (no token, or a session that cannot be resumed) changes nothing the view shows.
	 */
	public FeedbackView(
		final Activity activity,
		final Translations translations,
		final FeedbackOptions options,
		final String email,
		final String description,
		final Bitmap screenshot,
		final int unsentCount,
		final boolean screenRecordingEnabled,
		final boolean screenshotEnabled,
		final boolean noSession,
		final FeedbackListener callback) {

		super(activity);

		this.screenshot = screenshot;
		setOrientation(LinearLayout.VERTICAL);

		// Adding the controller before the scroll view places it at the top of this vertical
		// layout; showPreview later appends the preview below it.
		this.controller = new FeedbackController(activity, translations, callback);
		addView(controller);

		// Collects every form row in order; it is only wrapped in the scroll view at the end, so
		// the order of the addView calls below is the on-screen order.
		final LinearLayout primaryLayout = new LinearLayout(activity);
		primaryLayout.setOrientation(LinearLayout.VERTICAL);

		// Only a positive count adds the banner; zero or a negative count shows none.
		if (unsentCount > 0) {
			primaryLayout.addView(createUnsentBanner(activity, unsentCount));
		}

		this.emailField = new EditText(activity);

		// The content description and the hint use the same key and fallback text, so screen
		// readers announce what the hint shows.
		this.emailField.setContentDescription(LocalizedText.get(activity, StringKeys.EMAIL_HINT, translations.translate("Your email")));
		this.emailField.setHint(LocalizedText.get(activity, StringKeys.EMAIL_HINT, translations
			.translate("Your email")));

		this.emailField.setBackgroundColor(Color.TRANSPARENT);
		this.emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		// Null and empty emails both leave the field blank, so the hint stays visible.
		if (email != null && !email.isEmpty()) {
			this.emailField.setText(email);
		}

		// A hidden field is still added to the layout; GONE makes it take no space while
		// getEmailField keeps returning it.
		if (!options.isEmailVisible()) {
			this.emailField.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		// setMargins takes raw pixels, so these 25 px margins are not scaled by screen density,
		// unlike the dp-converted sizes elsewhere.
		params.setMargins(25, 25, 25, 25);

		primaryLayout.addView(this.emailField, params);

		// Separator
		View separator = new View(activity);
		// A 1dp light gray line; the same pattern separates every row below.
		separator.setBackgroundColor(Color.LTGRAY);
		primaryLayout.addView(
			separator,
			new LinearLayout.LayoutParams(MATCH_PARENT, (int) DisplayUtils.dpToPx(activity, 1.f)));

		this.messageField = new EditText(activity);

		this.messageField.setContentDescription(LocalizedText
			.get(activity, StringKeys.FEEDBACK_HINT, translations.translate("Tell us how we can improve your experience\nusing this app")));

		this.messageField.setHint(LocalizedText
			.get(activity, StringKeys.FEEDBACK_HINT, translations.translate("Tell us how we can improve your experience\nusing this app")));

		this.messageField.setBackgroundColor(Color.TRANSPARENT);
		this.messageField.setInputType(
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE
		);

		// Both the View minimum and the TextView minimum are set to 60dp, so the field never
		// measures shorter than that even when empty.
		this.messageField.setMinimumHeight((int) DisplayUtils.dpToPx(activity, 60.0f));
		this.messageField.setMinHeight((int) DisplayUtils.dpToPx(activity, 60.0f));
		// Top-left gravity makes multi-line text start at the top of the box instead of centred
		// vertically.
		this.messageField.setGravity(Gravity.LEFT | Gravity.TOP);

		// The message gets focus when there is nothing to type into the email field: either an
		// email was prefilled or the field is hidden. Otherwise no focus request is made here.
		if ((email != null && !email.isEmpty()) || !options.isEmailVisible()) {
			this.messageField.requestFocus();
		}

		// Only null is skipped; an empty description sets empty text, which also leaves the hint
		// showing.
		if (description != null) {
			this.messageField.setText(description);
		}

		params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		// A 50 px bottom margin sets the message field apart from the screenshot or media rows
		// that follow.
		params.setMargins(25, 25, 25, 50);

		primaryLayout.addView(this.messageField, params);

		// Screenshot
		if (screenshot != null) {
			// Holds the thumbnail and the edit hint, the only views the remove button takes out of
			// primaryLayout. The separator after the hint is not in this list and so stays.
			final List<View> screenshotViews = new ArrayList<View>();

			this.thumbnailView = new ImageView(activity);
			this.thumbnailView
				.setContentDescription(LocalizedText
					.get(activity, StringKeys.SCREENSHOT_THUMBNAIL, translations.translate("Screenshot thumbnail")));

			this.thumbnailView.setImageBitmap(screenshot);
			this.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// View.setBackground only exists from API 16, so older devices show the thumbnail
			// without the gray border.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setStroke(2, Color.LTGRAY);
				this.thumbnailView.setBackground(drawable);
			}

			// The thumbnail and the hint text below it both open the editor through
			// controller.editScreenshot.
			this.thumbnailView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.editScreenshot(v);
				}
			});

			// Width and height both use the platform thumbnail_height dimension, giving a square
			// slot; FIT_CENTER letterboxes the screenshot inside it.
			params = new LinearLayout.LayoutParams(
				activity.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height),
				activity.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height));
			params.setMargins(25, 0, 25, 0);

			primaryLayout.addView(this.thumbnailView, params);
			screenshotViews.add(this.thumbnailView);

			this.editHintView = new TextView(activity);
			this.editHintView.setText(
				LocalizedText.get(activity, StringKeys.EDIT_SCREENSHOT, translations.translate("Click to edit screenshot")));
			this.editHintView.setTextColor(Color.rgb(137, 166, 155));
			this.editHintView.setTextSize(11.0f);
			this.editHintView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.editScreenshot(v);
				}
			});

			params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			params.setMargins(50, 25, 25, 25);

			primaryLayout.addView(this.editHintView, params);
			screenshotViews.add(this.editHintView);

			// Closes the screenshot block, sitting between the edit hint and the remove button.
			separator = new View(activity);
			separator.setBackgroundColor(Color.LTGRAY);
			primaryLayout.addView(
				separator,
				new LinearLayout.LayoutParams(MATCH_PARENT, (int) DisplayUtils.dpToPx(activity, 1.f)));

			// Remove Screenshot
			final Button button = new Button(activity);

			button.setText(LocalizedText.get(activity, StringKeys.REMOVE_SCREENSHOT, translations
				.translate("Remove screenshot")));

			button.setBackgroundColor(Color.TRANSPARENT);
			button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			button.setPadding(
				(int) DisplayUtils.dpToPx(activity, 20),
				(int) DisplayUtils.dpToPx(activity, 20),
				0,
				(int) DisplayUtils.dpToPx(activity, 20));
			button.setCompoundDrawablePadding((int) DisplayUtils.dpToPx(activity, 20));
			button.setCompoundDrawablesWithIntrinsicBounds(
				ImageUtils.toScaledDrawable(
					getResources(),
					ImageUtils.decodeBase64(getResources(), removeIcon),
					(int) DisplayUtils.dpToPx(activity, 40),
					(int) DisplayUtils.dpToPx(activity, 40))
				, null, null, null);

			// On click: remove the thumbnail and hint, relabel and re-icon this button, replace
			// its own listener, optionally append a record button, and finally notify the
			// controller.
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					for (View v : screenshotViews) {
						primaryLayout.removeView(v);
					}

					button.setText(
						LocalizedText.get(activity, StringKeys.TAKE_SCREENSHOT, translations
							.translate("Take a screenshot")));

					button.setCompoundDrawablesWithIntrinsicBounds(
						ImageUtils
							.toScaledDrawable(
								getResources(),
								ImageUtils.decodeBase64(getResources(), screenshotIcon),
								(int) DisplayUtils.dpToPx(activity, 40),
								(int) DisplayUtils.dpToPx(activity, 40)),
						null,
						null,
						null);

					// Replacing the listener means a second tap asks the controller for a new
					// screenshot instead of running this removal again.
					button.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							controller.takeScreenshot();
						}
					});

					// The record button and its separator are appended to the end of
					// primaryLayout, below the separator that follows this button. When recording
					// is enabled the recorded-video message was never added, so nothing else sits
					// in between.
					if (screenRecordingEnabled) {
						// Record Screen Button
						Button recordScreenButton = new Button(activity);
						recordScreenButton.setText(
							LocalizedText.get(activity, StringKeys.TAKE_SCREEN_RECORDING, translations
								.translate("Take a screen recording")));

						recordScreenButton.setBackgroundColor(Color.TRANSPARENT);
						recordScreenButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

						recordScreenButton.setCompoundDrawablePadding((int) DisplayUtils.dpToPx(activity,
							20));
						recordScreenButton.setPadding(
							(int) DisplayUtils.dpToPx(activity, 20),
							(int) DisplayUtils.dpToPx(activity, 20),
							0,
							(int) DisplayUtils.dpToPx(activity, 20));

						recordScreenButton.setCompoundDrawablesWithIntrinsicBounds(
							ImageUtils.toScaledDrawable(
								getResources(),
								ImageUtils.decodeBase64(getResources(), recordingIcon),
								(int) DisplayUtils.dpToPx(activity, 40),
								(int) DisplayUtils.dpToPx(activity, 40)), null, null, null);

						recordScreenButton.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								controller.recordScreen();
							}
						});

						primaryLayout.addView(recordScreenButton);

						View recordingSeparator = new View(activity);
						recordingSeparator.setBackgroundColor(Color.LTGRAY);
						primaryLayout.addView(
							recordingSeparator,
							new LinearLayout.LayoutParams(MATCH_PARENT,
								(int) DisplayUtils.dpToPx(activity, 1.f)));
					}

					// Called last, after the layout already shows the no-screenshot controls.
					controller.onScreenshotRemoved();
				}
			});

			primaryLayout.addView(button);

			separator = new View(activity);
			separator.setBackgroundColor(Color.LTGRAY);
			primaryLayout.addView(
				separator,
				new LinearLayout.LayoutParams(MATCH_PARENT, (int) DisplayUtils.dpToPx(activity, 1.f)));

			// With recording disabled, a non-clickable button carrying the recorded-video text is
			// shown below the remove button, followed by its own separator.
			if (!screenRecordingEnabled) {
				// Recording Message
				Button recordingMessageButton = new Button(activity);
				recordingMessageButton.setText(
					LocalizedText.get(activity, StringKeys.VIDEO_RECORDED, translations
						.translate("Video was recorded and will be attached automatically to this feedback"))
				);

				recordingMessageButton.setTextColor(Color.GRAY);
				recordingMessageButton.setBackgroundColor(Color.TRANSPARENT);
				recordingMessageButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				recordingMessageButton.setCompoundDrawablePadding((int) DisplayUtils.dpToPx(activity, 20));
				recordingMessageButton.setPadding(
					(int) DisplayUtils.dpToPx(activity, 20),
					(int) DisplayUtils.dpToPx(activity, 20),
					0,
					(int) DisplayUtils.dpToPx(activity, 20));

				// setClickable(false) comes after the listener call, which can mark the view
				// clickable again; this order leaves the row inert to taps.
				recordingMessageButton.setOnClickListener(null);
				recordingMessageButton.setClickable(false);

				primaryLayout.addView(recordingMessageButton);

				separator = new View(activity);
				separator.setBackgroundColor(Color.LTGRAY);
				primaryLayout.addView(
					separator,
					new LinearLayout.LayoutParams(MATCH_PARENT, (int) DisplayUtils.dpToPx(activity, 1.f)));
			}
		} else {
			// A divider above the media rows appears when either option is on; with both off there
			// is nothing to separate.
			if (screenshotEnabled | screenRecordingEnabled) {
				View topDivider = new View(activity);
				topDivider.setBackgroundColor(Color.LTGRAY);
				primaryLayout.addView(
					topDivider,
					new LinearLayout.LayoutParams(MATCH_PARENT, (int) DisplayUtils.dpToPx(activity, 1.f)));
			}

			// Screenshot on adds a take-screenshot button and a divider. Recording on adds a
			// record button, otherwise the recorded-video text is shown. For example, both flags
			// false yields only that text with no dividers around it.
			if (screenshotEnabled) {
				Button takeScreenshotButton = new Button(activity);
				takeScreenshotButton
					.setText(LocalizedText.get(activity, StringKeys.TAKE_SCREENSHOT, translations
						.translate("Take a screenshot")));

				takeScreenshotButton.setBackgroundColor(Color.TRANSPARENT);
				takeScreenshotButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				takeScreenshotButton.setPadding(
					(int) DisplayUtils.dpToPx(activity, 20),
					(int) DisplayUtils.dpToPx(activity, 20),
					0,
					(int) DisplayUtils.dpToPx(activity, 20));

				takeScreenshotButton.setCompoundDrawablePadding((int) DisplayUtils.dpToPx(activity,
					20));
				takeScreenshotButton.setCompoundDrawablesWithIntrinsicBounds(
					ImageUtils
						.toScaledDrawable(
							getResources(),
							ImageUtils.decodeBase64(getResources(), screenshotIcon),
							(int) DisplayUtils.dpToPx(activity, 40),
							(int) DisplayUtils.dpToPx(activity, 40)), null, null, null);

				takeScreenshotButton.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						controller.takeScreenshot();
					}
				});

				primaryLayout.addView(takeScreenshotButton);

				// Separator
				View screenshotDivider = new View(activity);
				screenshotDivider.setBackgroundColor(Color.LTGRAY);
				primaryLayout.addView(
					screenshotDivider,
					new LinearLayout.LayoutParams(MATCH_PARENT, (int) DisplayUtils.dpToPx(activity, 1.f)));
			}

			// Unlike the screenshot button, no divider follows the record button here; the closing
			// divider below is added only when screenshotEnabled is true.
			if (screenRecordingEnabled) {
				// Record Screen Button
				Button recordScreenButton = new Button(activity);
				recordScreenButton.setText(LocalizedText.get(activity, StringKeys.TAKE_SCREEN_RECORDING, translations
					.translate("Take a screen recording")));

				recordScreenButton.setBackgroundColor(Color.TRANSPARENT);
				recordScreenButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				recordScreenButton.setCompoundDrawablePadding((int) DisplayUtils.dpToPx(activity, 20));
				recordScreenButton
					.setPadding(
						(int) DisplayUtils.dpToPx(activity, 20),
						(int) DisplayUtils.dpToPx(activity, 20),
						0, (int) DisplayUtils.dpToPx(activity, 20));

				recordScreenButton.setCompoundDrawablesWithIntrinsicBounds(
					ImageUtils.toScaledDrawable(
						getResources(),
						ImageUtils.decodeBase64(getResources(), recordingIcon),
						(int) DisplayUtils.dpToPx(activity, 40),
						(int) DisplayUtils.dpToPx(activity, 40)), null, null, null);

				recordScreenButton.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						controller.recordScreen();
					}
				});

				primaryLayout.addView(recordScreenButton);
			} else {
				Button recordingButton = new Button(activity);
				recordingButton.setText(LocalizedText
					.get(activity, StringKeys.VIDEO_RECORDED, translations
						.translate("Video was recorded and will be attached automatically to this feedback")));
				recordingButton.setBackgroundColor(Color.TRANSPARENT);
				recordingButton.setTextColor(Color.GRAY);
				recordingButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				recordingButton.setCompoundDrawablePadding((int) DisplayUtils.dpToPx(activity,
					20));
				recordingButton.setPadding(
					(int) DisplayUtils.dpToPx(activity, 20),
					(int) DisplayUtils.dpToPx(activity, 20),
					0,
					(int) DisplayUtils.dpToPx(activity, 20));
				recordingButton.setOnClickListener(null);
				recordingButton.setClickable(false);

				primaryLayout.addView(recordingButton);
			}

			// Closes the block under the record button or recorded-video text; with recording on
			// and screenshots off, the block ends without a divider.
			if (screenshotEnabled) {
				View bottomDivider = new View(activity);
				bottomDivider.setBackgroundColor(Color.LTGRAY);
				primaryLayout.addView(
					bottomDivider,
					new LinearLayout.LayoutParams(MATCH_PARENT, (int) DisplayUtils.dpToPx(activity, 1.f)));
			}
		}

		// The form scrolls as one unit below the controller; it is added last so the controller
		// stays first.
		scrollView = new ScrollView(activity);
		scrollView.addView(primaryLayout);

		addView(scrollView);
	}

	/**
	 * Keeps the thumbnail and the screenshotDisabled flag in step with the new bitmap.
	 * Precondition: the view was built with a non-null screenshot, since thumbnailView is only
	 * created then.
	 */
	public void setScreenshot(Bitmap screenshot) {
		this.screenshot = screenshot;
		screenshotDisabled = screenshot == null;
		thumbnailView.setImageBitmap(screenshot);
	}

	public EditText getEmailField() {
		return emailField;
	}

	public EditText getMessageField() {
		return messageField;
	}

	/**
	 * Returns the same message field as getMessageField; this view builds no separate name field.
	 */
	public EditText getNameField() {
		return messageField;
	}

	/**
	 * True from a successful showPreview until hidePreview or resumeEditing removes it.
	 */
	public boolean isPreviewShowing() {
		return previewView != null;
	}

	/**
	 * Shows the screenshot in place of the form, for the user to draw on it.
	 */
	public void showPreview() {
		// Does nothing when a preview is already open, so repeated calls never stack sketch views,
		// or when there is no screenshot to draw on.
		if (previewView != null || screenshot == null) {
			return;
		}
		// SketchView draws on its own mutable copy, so the stored screenshot is untouched unless
		// resumeEditing adopts the copy.
		previewView = new SketchView(getContext(), screenshot);
		scrollView.setVisibility(View.GONE);
		// Height 0 with weight 1 makes the preview fill all space left under the controller, in
		// place of the now hidden scroll view.
		addView(previewView, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
		// Lets the controller switch its own state to preview mode; hidePreview sends false.
		controller.setPreviewing(true);
	}

	/**
	 * Closes the preview; what was drawn is dropped.
	 */
	public void hidePreview() {
		if (previewView != null) {
			removeView(previewView);
			previewView = null;
		}
		// These two steps run even when no preview is open, so extra calls only restore the same
		// visible form and controller state.
		scrollView.setVisibility(View.VISIBLE);
		controller.setPreviewing(false);
	}

	/**
	 * Closes the preview and keeps what was drawn as the screenshot.
	 */
	public void resumeEditing() {
		// The sketch is read before hidePreview clears previewView; reversing the order would lose
		// the drawing.
		if (previewView != null) {
			setScreenshot(previewView.sketch);
		}
		hidePreview();
	}

	/**
	 * Forwards to the controller, which owns the submit control.
	 */
	public void enableSubmit() {
		controller.enableSubmit();
	}

	/**
	 * True once the user removed the screenshot.
	 */
	public boolean isScreenshotDisabled() {
		// Reflects the last setScreenshot call (true when it passed null); the remove button
		// itself does not change it.
		return screenshotDisabled;
	}

	/**
	 * The screenshot as drawn on; null when there is none.
	 */
	public Bitmap getScreenshot() {
		// Either the constructor's bitmap, the bitmap from setScreenshot, or the drawn-on copy
		// after resumeEditing.
		return screenshot;
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	/**
	 * Showing again always returns focus to the message field, whatever had focus before.
	 */
	public void show() {
		this.setVisibility(View.VISIBLE);
		this.messageField.requestFocus();
	}

	/**
	 * Lets the host trigger a capture without a button tap; the controller does the work.
	 */
	public void takeScreenshot() {
		controller.takeScreenshot();
	}

	private View createUnsentBanner(Context context, int unsentCount) {
		TextView banner = new TextView(context);
		banner.setBackgroundColor(Color.YELLOW);
		// A count of 1 gets the singular text; any other count uses the plural format, so 3 yields
		// "There are 3 unsent feedbacks". These strings do not go through Translations.
		if (unsentCount == 1) {
			banner.setText("There is 1 unsent feedback");
		} else {
			banner.setText(String.format("There are %d unsent feedbacks", unsentCount));
		}
		banner.setGravity(Gravity.CENTER);

		// 4dp converted to pixels, truncated by the int cast: on a density-2.0 screen this is 8 px
		// per side.
		int dp4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
			getResources().getDisplayMetrics());
		banner.setPadding(dp4, dp4, dp4, dp4);
		banner.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		return banner;
	}

	/**
	 * The screenshot preview: a finger drags red lines onto a copy of the screenshot.
	 */
	private static class SketchView extends ImageView {

		/**
		 * The mutable copy that is both displayed and drawn on; resumeEditing reads it to become
		 * the new screenshot.
		 */
		final Bitmap sketch;

		/**
		 * Draws straight into sketch, so every line lands in the bitmap that resumeEditing keeps.
		 */
		private final Canvas canvas;

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		/**
		 * The previous touch point in bitmap pixels; null between strokes, so a new stroke never
		 * joins the end of the last one.
		 */
		private float[] last;

		SketchView(Context context, Bitmap screenshot) {
			super(context);
			// The copy must be mutable for a Canvas to draw on it; ARGB_8888 keeps full colour and
			// alpha for the red strokes.
			sketch = screenshot.copy(Bitmap.Config.ARGB_8888, true);
			canvas = new Canvas(sketch);
			paint.setColor(Color.RED);
			// Scales the line with the image using integer division, with a 4 px floor: a 1080 px
			// wide bitmap gives 10 px, a 300 px one gives 3, raised to 4.
			paint.setStrokeWidth(Math.max(4, sketch.getWidth() / 100));
			paint.setStrokeCap(Paint.Cap.ROUND);
			// FIT_CENTER scales and centres the bitmap, which is why touch points must be mapped
			// back through the inverted image matrix.
			setScaleType(ScaleType.FIT_CENTER);
			setImageBitmap(sketch);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The touch point in the bitmap's own pixels.
			Matrix toBitmap = new Matrix();
			// The image matrix maps bitmap pixels to view pixels; its inverse maps touches back.
			// For example, at scale 0.5 with a 100 px left offset, a touch at x=300 becomes
			// (300-100)/0.5 = 400 in the bitmap.
			getImageMatrix().invert(toBitmap);
			float[] point = {event.getX(), event.getY()};
			toBitmap.mapPoints(point);
			// Every event except ACTION_DOWN draws a segment from the previous point, including
			// the final ACTION_UP point. A DOWN only starts a stroke.
			if (event.getAction() != MotionEvent.ACTION_DOWN && last != null) {
				canvas.drawLine(last[0], last[1], point[0], point[1], paint);
				invalidate();
			}
			// ACTION_UP ends the stroke by clearing last; every other action stores the current
			// point as the start of the next segment.
			last = event.getAction() == MotionEvent.ACTION_UP ? null : point;
			// Returning true claims the gesture, so the view keeps receiving the move and up
			// events that follow the down.
			return true;
		}
	}
}
