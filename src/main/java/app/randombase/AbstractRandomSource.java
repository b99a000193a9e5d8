package app.randombase;

import java.util.Random;

import kotlin.random.AbstractPlatformRandom;

/** The app's name for Kotlin's AbstractPlatformRandom, whose platform Random it calls {@code getRandom()}. */
public abstract class AbstractRandomSource extends AbstractPlatformRandom {
    public abstract Random getRandom();

    @Override
    public final Random getImpl() {
        return getRandom();
    }
}
