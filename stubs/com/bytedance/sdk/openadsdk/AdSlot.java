/*
 * Stand-in for the ad SDK, which is not served: ad services are not rebuilt here.
 * The slot keeps what the reward video is made from; the display settings change nothing here.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String codeId;
    final String rewardName;
    final int rewardAmount;
    final String userID;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        userID = builder.userID;
    }

    public static class Builder {
        private String codeId;
        private String rewardName;
        private int rewardAmount;
        private String userID;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * The flag is dropped here; the real SDK builder keeps it on the slot, as it does the
         * image size, media extra and orientation below.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
