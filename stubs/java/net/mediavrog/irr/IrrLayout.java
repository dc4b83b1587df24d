// Stand-in for mediavrog integrated-rating-request (net.mediavrog:integrated-rating-request, not
// served): the rating prompt. It asks whether the user likes the app, then offers to
// rate it (yes) or to send feedback (no); each answer goes to the listeners. Its rule engine
// decides, whenever it is evaluated, whether the prompt shows anything.
package net.mediavrog.irr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mediavrog.ruli.Rule;
import net.mediavrog.ruli.RuleEngine;

import java.util.Collections;

public class IrrLayout extends LinearLayout {

    public enum State {
        NUDGE, RATE, FEEDBACK
    }

    public interface OnUserActionListener {
        void onRate(Context context);

        void onFeedback(Context context);
    }

    public interface OnUserDecisionListener {
        void onAccept(Context context, State state);

        void onDismiss(Context context, State state);
    }

    private final TextView question;
    private final Button accept;
    private final Button dismiss;
    private State state = State.NUDGE;
    private RuleEngine ruleEngine;
    private OnUserActionListener actionListener;
    private OnUserDecisionListener decisionListener;

    public IrrLayout(Context context) {
        this(context, null);
    }

    public IrrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        question = new TextView(context);
        accept = new Button(context);
        dismiss = new Button(context);
        addView(question);
        addView(accept);
        addView(dismiss);
        accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
        show(State.NUDGE);
    }

    /** The engine handed back by getRuleEngine also shows or empties the prompt when evaluated. */
    public void setRuleEngine(final RuleEngine rules) {
        ruleEngine = new RuleEngine(Collections.<Rule>singletonList(rules::evaluate)) {
            @Override
            public boolean evaluate() {
                boolean show = super.evaluate();
                show(State.NUDGE);
                int visibility = show ? VISIBLE : GONE;
                question.setVisibility(visibility);
                accept.setVisibility(visibility);
                dismiss.setVisibility(visibility);
                return show;
            }
        };
    }

    public RuleEngine getRuleEngine() {
        return ruleEngine;
    }

    public void setOnUserActionListener(OnUserActionListener listener) {
        actionListener = listener;
    }

    public void setOnUserDecisionListener(OnUserDecisionListener listener) {
        decisionListener = listener;
    }

    private void answer(boolean yes) {
        State answered = state;
        if (decisionListener != null) {
            if (yes) {
                decisionListener.onAccept(getContext(), answered);
            } else {
                decisionListener.onDismiss(getContext(), answered);
            }
        }
        if (answered == State.NUDGE) {
            show(yes ? State.RATE : State.FEEDBACK);
            return;
        }
        setVisibility(GONE);
        if (yes && actionListener != null) {
            if (answered == State.RATE) {
                actionListener.onRate(getContext());
            } else {
                actionListener.onFeedback(getContext());
            }
        }
    }

    private void show(State next) {
        state = next;
        switch (next) {
            case NUDGE:
                question.setText("Do you like this app?");
                accept.setText("Yes");
                dismiss.setText("Not really");
                break;
            case RATE:
                question.setText("Would you rate it in the store?");
                accept.setText("Rate it");
                dismiss.setText("Not now");
                break;
            default:
                question.setText("Would you tell us what to improve?");
                accept.setText("Send feedback");
                dismiss.setText("Not now");
                break;
        }
    }
}
