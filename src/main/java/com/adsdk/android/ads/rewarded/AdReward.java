package com.adsdk.android.ads.rewarded;

/**
 * The reward the user earned, as reported by the network. A reward built without values (label
 * null, amount 0) means the network gave no details.
 */
public class AdReward {
    private String mLabel;
    private int mAmount;

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    @Override
    public String toString() {
        return "AdReward{label=" + mLabel + ", amount=" + mAmount + "}";
    }
}
