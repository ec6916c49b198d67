/* Placeholder for the ad SDK's MRAID script; the real script is not part of this project. */
