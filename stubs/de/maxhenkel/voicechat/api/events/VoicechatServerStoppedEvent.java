// Stand-in for the Simple Voice Chat API's VoicechatServerStoppedEvent (de.maxhenkel.voicechat.api.events): posted when the voice server stops.
package de.maxhenkel.voicechat.api.events;

public class VoicechatServerStoppedEvent {
}
