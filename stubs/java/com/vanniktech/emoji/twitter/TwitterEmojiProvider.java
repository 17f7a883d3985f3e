/*
 * Stand-in for the Twitter emoji set (com.vanniktech:emoji-twitter), which no registry here serves
 * at the emoji library's version: one category of a few emojis for the served EmojiManager, each
 * drawn as a plain placeholder, a disc of its own colour.
 */
package com.vanniktech.emoji.twitter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;

public final class TwitterEmojiProvider implements EmojiProvider {

    /** Code point and placeholder colour of each emoji. */
    private static final int[][] EMOJIS = {
            {0x1F600, 0xFFFFD54F}, {0x1F602, 0xFFFFB300}, {0x1F622, 0xFF4FC3F7}, {0x1F480, 0xFFE0E0E0},
            {0x1F44D, 0xFFFFCC80}, {0x2764, 0xFFE53935}, {0x1F50B, 0xFF43A047}, {0x1F525, 0xFFFF7043},
    };

    @Override
    public EmojiCategory[] getCategories() {
        Emoji[] emojis = new Emoji[EMOJIS.length];
        for (int i = 0; i < EMOJIS.length; i++) {
            emojis[i] = new PlaceholderEmoji(EMOJIS[i][0], EMOJIS[i][1]);
        }
        return new EmojiCategory[]{new EmojiCategory() {
            @Override
            public Emoji[] getEmojis() {
                return emojis;
            }

            @Override
            public int getIcon() {
                return R.drawable.emoji_twitter_category;
            }

            @Override
            public int getCategoryName() {
                return R.string.emoji_twitter_category;
            }
        }};
    }

    private static final class PlaceholderEmoji extends Emoji {
        private final int color;

        PlaceholderEmoji(int codePoint, int color) {
            super(codePoint, new String[0], 0, false);
            this.color = color;
        }

        @Override
        public Drawable getDrawable(Context context) {
            ShapeDrawable disc = new ShapeDrawable(new OvalShape());
            disc.getPaint().setColor(color);
            disc.setIntrinsicWidth(64);
            disc.setIntrinsicHeight(64);
            return disc;
        }
    }
}
