// Stand-in for Minecraft (not the real library): a level's clock and weather.
package net.minecraft.world.level.storage;

public class LevelData {
    long gameTime, dayTime;
    boolean raining, thundering;
    int clearWeatherTime, rainTime;

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public boolean isRaining() { return raining; }

    public void setWeather(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        clearWeatherTime = clearTime;
        rainTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** One tick of time: the clocks advance; set weather lasts its time, then clears. */
    public void tick() {
        gameTime++;
        dayTime++;
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = thundering = false;
        } else if (rainTime > 0 && --rainTime == 0) {
            raining = thundering = false;
        }
    }
}
