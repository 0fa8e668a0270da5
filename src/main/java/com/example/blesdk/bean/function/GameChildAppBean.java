/*
 * Holds an overall int setting plus one int setting per content category, each 0 until set and
 * stored without checks. Nothing here links the overall value to the category values.
 */
package com.example.blesdk.bean.function;

/**
 * 游戏类型设置
 */
public class GameChildAppBean {

    /**
     * Like the category fields, this is an int rather than a boolean, so values other than 0 and 1
     * pass through unchanged. Setting it does not touch the category fields.
     */
    private int isAll;//所有游戏
    //游戏分类设置
    private int isChildGame;//儿童游戏
    private int isBedtimeStories;//睡前故事
    private int isMusic;//儿歌音乐
    private int isLearningCards;//幼教卡片
    private int isAudioStory;//有声故事

    public int getIsAll() {
        return isAll;
    }

    public void setIsAll(int isAll) {
        this.isAll = isAll;
    }

    public int getIsChildGame() {
        return isChildGame;
    }

    public void setIsChildGame(int isChildGame) {
        this.isChildGame = isChildGame;
    }

    public int getIsBedtimeStories() {
        return isBedtimeStories;
    }

    public void setIsBedtimeStories(int isBedtimeStories) {
        this.isBedtimeStories = isBedtimeStories;
    }

    public int getIsMusic() {
        return isMusic;
    }

    public void setIsMusic(int isMusic) {
        this.isMusic = isMusic;
    }

    public int getIsLearningCards() {
        return isLearningCards;
    }

    public void setIsLearningCards(int isLearningCards) {
        this.isLearningCards = isLearningCards;
    }

    public int getIsAudioStory() {
        return isAudioStory;
    }

    public void setIsAudioStory(int isAudioStory) {
        this.isAudioStory = isAudioStory;
    }
}
