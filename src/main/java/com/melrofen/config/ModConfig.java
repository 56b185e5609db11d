/*
 * Plain mutable settings tree that Gson maps one-to-one onto melrofen.json, where each public
 * field name is a JSON key and each nested class is a JSON object section. Every section is
 * created with its defaults, so a fresh ModConfig is the complete default configuration that
 * ConfigManager falls back to and compares against.
 */
package com.melrofen.config;

/** User-configurable settings. Serialised to config/melrofen.json. */
public final class ModConfig {
    public HomeDetection homeDetection = new HomeDetection();
    public BedHandling bedHandling = new BedHandling();
    public Danger danger = new Danger();
    public Event event = new Event();
    public Monster monster = new Monster();
    public VoiceChat voiceChat = new VoiceChat();
    public Debug debug = new Debug();
    public Accessibility accessibility = new Accessibility();

    public static final class HomeDetection {
        public int registrationDelayMinutes = 3;
        public int maxHorizontalRadius = 50;
        public int maxUpDistance = 50;
        public int maxDownDistance = 50;
        public int maxFloodFillNodes = 32768;
        public int nodesProcessedPerTick = 1500; // bounded work budget
        public int minimumInteriorNodes = 6;
        public double minimumBoundaryRatio = 0.60;
        public double maximumSkyExposureRatio = 0.35;
        public boolean requireEntrance = true;
        public int candidateExpirationDays = 7;
    }

    public static final class BedHandling {
        public int missingBedGraceMinutes = 20;
        public int missingBedGraceDays = 3;
        public boolean keepDangerAfterBedBreak = true;
    }

    /**
     * The five thresholds must rise in the order observing, approaching, testing, preBreach,
     * finalEvent: DangerManager.stageFor tests the highest first, so an out-of-order value makes a
     * lower stage unreachable. Suspicion is capped at 100, so a threshold above 100 is never met.
     */
    public static final class Danger {
        public int minimumSafeDays = 2;
        public int maximumSafeDays = 4;
        public int suspicionPerSleep = 8;
        /**
         * Added at most once per in-game day, on a check that falls inside the night window.
         */
        public int suspicionPerNight = 2;
        /**
         * Added on each 200-tick check while the player is inside their home; with the default 4,
         * suspicion climbs from 0 to the observing threshold of 20 after five checks.
         */
        public int suspicionPerResidenceInterval = 4;
        public int observingThreshold = 20;
        public int approachingThreshold = 35;
        public int testingThreshold = 55;
        public int preBreachThreshold = 75;
        public int finalEventThreshold = 90;
        public int dangerDecayPerAwayDay = 2;
    }

    public static final class Event {
        public int disableHostileSpawnsRadius = 64;
        public int cancelDistance = 96;
        public boolean requireTargetAlone = true;
        public boolean requireNight = true;
        /**
         * When false, DangerManager may start the final event itself as soon as the final stage is
         * reached.
         */
        public boolean requireBedUse = true;
        public boolean realBlockDamage = false;
    }

    public static final class Monster {
        public boolean blockPlayerMeleeAttack = true;
        public boolean blockPlayerSwingAnimation = true;
        public boolean blockEntityInteraction = true;
        public boolean ignoreAllDamage = true;
        public boolean removeProjectilesOnContact = true;
        public boolean allowOperatorKillCommand = true;
    }

    public static final class VoiceChat {
        public boolean enabled = true;
        public double smallSoundThreshold = 0.15;
        public double mediumSoundThreshold = 0.35;
        public double loudSoundThreshold = 0.65;
    }

    public static final class Debug {
        public boolean enableTypoAliases = true;
        public boolean showDebugHud = true;
        public boolean showHomeBounds = true;
        public boolean showInteriorNodes = false;
        public boolean showMonsterPath = false;
    }

    public static final class Accessibility {
        public boolean enableJumpscare = true;
        public double jumpscareVolume = 1.0;
        public double cameraShake = 0.25;
        public boolean screenFlash = true;
        public boolean photosensitivityMode = false;
        public boolean voiceDetection = true;
        public boolean subtitleHints = true;
    }
}
