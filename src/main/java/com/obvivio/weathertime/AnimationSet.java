/*
 * Groups one animation object each for the sun, the stars and precipitation. All three are created
 * once and returned through getters.
 */
package com.obvivio.weathertime;

public class AnimationSet
{
    /**
     * The sun and the stars each get their own SpinningAnimation instance, so their states stay
     * separate.
     */
    public AnimationSet(float viewWidth, float viewHeight)
    {
        mSunAnimation = new SpinningAnimation();
        mStarAnimation = new SpinningAnimation();
        mPrecipAnimation = new PrecipAnimation();
    }

    private SpinningAnimation mSunAnimation;
    private SpinningAnimation mStarAnimation;
    private PrecipAnimation mPrecipAnimation;

    public PrecipAnimation getPrecipAnimation()
    {
        return mPrecipAnimation;
    }

    public SpinningAnimation getStarAnimation()
    {
        return mStarAnimation;
    }

    public SpinningAnimation getSunAnimation()
    {
        return mSunAnimation;
    }
}
