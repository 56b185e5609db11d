/*
 * Edits a set of event and danger settings: nine integer fields and three on/off conditions, all
 * read from the shared ModConfig. Nothing is written until save runs. Save first checks every
 * field's number and range, then checks that the five danger thresholds do not decrease. Only
 * after all checks pass does it write into the config, persist it, and send the same values to the
 * server when a connection allows it. Save and cancel both return to the screen that opened this
 * one.
 */
package com.melrofen.client.gui;

import com.melrofen.config.ConfigManager;
import com.melrofen.config.ModConfig;
import com.melrofen.forge.ForgeNetwork;
import com.melrofen.forge.PacketBuffers;
import com.melrofen.network.ModPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

public final class EventConditionsScreen extends Screen {
    private final Screen parent;
    /**
     * A field's position in this list is the index save uses in its values array, including the
     * hard-coded threshold indices 4 to 8.
     */
    private final List<NumericOption> numericOptions = new ArrayList<>();

    /**
     * These are working copies of the three conditions. They reach the config only in save.
     */
    private boolean requireNight;
    private boolean requireBedUse;
    private boolean requireTargetAlone;
    /**
     * Holds the latest validation error. Nothing is drawn while it is empty.
     */
    private Component status = Component.m_237119_();
    private int statusColor = 0xFFFFFF;

    public EventConditionsScreen(Screen parent) {
        super(Component.m_237115_("config.melrofen.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Field and toggle values are reloaded from the stored config each time this method runs.
        ModConfig config = ConfigManager.get();
        this.requireNight = config.event.requireNight;
        this.requireBedUse = config.event.requireBedUse;
        this.requireTargetAlone = config.event.requireTargetAlone;
        // Clearing keeps the list at exactly nine entries when this method runs again. Without it,
        // the entries would pile up and no longer line up with the indices save checks.
        this.numericOptions.clear();

        // The last argument only places the field. It must match the call order so the grid
        // position agrees with the list index.
        addNumber("config.melrofen.registration_delay",
                config.homeDetection.registrationDelayMinutes, 1, 30,
                value -> config.homeDetection.registrationDelayMinutes = value, 0);
        addNumber("config.melrofen.residence_suspicion",
                config.danger.suspicionPerResidenceInterval, 0, 100,
                value -> config.danger.suspicionPerResidenceInterval = value, 1);
        addNumber("config.melrofen.sleep_suspicion",
                config.danger.suspicionPerSleep, 0, 100,
                value -> config.danger.suspicionPerSleep = value, 2);
        addNumber("config.melrofen.night_suspicion",
                config.danger.suspicionPerNight, 0, 100,
                value -> config.danger.suspicionPerNight = value, 3);
        addNumber("config.melrofen.observing_threshold",
                config.danger.observingThreshold, 0, 100,
                value -> config.danger.observingThreshold = value, 4);
        addNumber("config.melrofen.approaching_threshold",
                config.danger.approachingThreshold, 0, 100,
                value -> config.danger.approachingThreshold = value, 5);
        addNumber("config.melrofen.testing_threshold",
                config.danger.testingThreshold, 0, 100,
                value -> config.danger.testingThreshold = value, 6);
        addNumber("config.melrofen.pre_breach_threshold",
                config.danger.preBreachThreshold, 0, 100,
                value -> config.danger.preBreachThreshold = value, 7);
        addNumber("config.melrofen.final_threshold",
                config.danger.finalEventThreshold, 0, 100,
                value -> config.danger.finalEventThreshold = value, 8);

        int conditionY = this.f_96544_ - 52;
        // Each toggle is a third of the width minus margins, kept between 92 and 150 pixels. A
        // width of 427 gives (395) / 3 = 131.
        int conditionWidth = Math.max(92, Math.min(150, (this.f_96543_ - 32) / 3));
        // This is three buttons plus two 4-pixel gaps, used to center the row.
        int totalWidth = conditionWidth * 3 + 8;
        int conditionX = (this.f_96543_ - totalWidth) / 2;
        // A click flips the working flag and then relabels the button, so its caption always shows
        // the current on/off state.
        m_142416_(Button.m_253074_(nightText(), button -> {
            this.requireNight = !this.requireNight;
            button.m_93666_(nightText());
        }).m_252987_(conditionX, conditionY, conditionWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(bedText(), button -> {
            this.requireBedUse = !this.requireBedUse;
            button.m_93666_(bedText());
        }).m_252987_(conditionX + conditionWidth + 4, conditionY, conditionWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(aloneText(), button -> {
            this.requireTargetAlone = !this.requireTargetAlone;
            button.m_93666_(aloneText());
        }).m_252987_(conditionX + (conditionWidth + 4) * 2, conditionY, conditionWidth, 20).m_253136_());

        int buttonY = this.f_96544_ - 27;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.melrofen.save"), button -> save())
                .m_252987_(this.f_96543_ / 2 - 104, buttonY, 100, 20)
                .m_253136_());
        // Cancel goes straight back to the parent, discarding edits, because nothing was written
        // yet.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.melrofen.cancel"), button -> m_7379_())
                .m_252987_(this.f_96543_ / 2 + 4, buttonY, 100, 20)
                .m_253136_());
    }

    // Lays the fields out in two columns of five rows
    private void addNumber(String key, int value, int min, int max, IntConsumer setter, int index) {
        // Indices 0 to 4 fill the left column and 5 to 8 fill rows 0 to 3 on the right. Index 7
        // gives column 1, row 2, so y = 40 + 58 = 98.
        int column = index / 5;
        int row = index % 5;
        // Each field is half the width minus margins, kept between 120 and 180 pixels.
        int fieldWidth = Math.max(120, Math.min(180, (this.f_96543_ - 42) / 2));
        int x = column == 0 ? this.f_96543_ / 2 - fieldWidth - 6 : this.f_96543_ / 2 + 6;
        int y = 40 + row * 29;
        EditBox field = new EditBox(this.f_96547_, x, y, fieldWidth, 18, Component.m_237115_(key));
        // Input is limited to three characters, enough for 100. Text such as "-5" still parses,
        // and the range check in save rejects it.
        field.m_94199_(3);
        field.m_94144_(Integer.toString(value));
        m_142416_(field);
        // The setter is kept for later and called only by save, after every check has passed.
        numericOptions.add(new NumericOption(key, field, min, max, setter));
    }

    private void save() {
        // Every value is parsed and range-checked before any setter runs. The first failing field
        // stops the save with its own message, leaving the config unchanged.
        int[] values = new int[numericOptions.size()];
        for (int index = 0; index < numericOptions.size(); index++) {
            NumericOption option = numericOptions.get(index);
            try {
                // Empty or non-numeric text throws and is reported with the field's label.
                values[index] = Integer.parseInt(option.field.m_94155_());
            } catch (NumberFormatException exception) {
                showError(Component.m_237110_("config.melrofen.error.number",
                        Component.m_237115_(option.labelKey)));
                return;
            }
            if (values[index] < option.min || values[index] > option.max) {
                showError(Component.m_237110_("config.melrofen.error.range",
                        Component.m_237115_(option.labelKey), option.min, option.max));
                return;
            }
        }

        // Danger thresholds must not decrease from observing up to the final event
        if (values[4] > values[5] || values[5] > values[6]
                || values[6] > values[7] || values[7] > values[8]) {
            showError(Component.m_237115_("config.melrofen.error.threshold_order"));
            return;
        }

        // The setters write directly into the object returned by ConfigManager.get, and that same
        // object is persisted below.
        for (int index = 0; index < numericOptions.size(); index++) {
            numericOptions.get(index).setter.accept(values[index]);
        }
        ModConfig config = ConfigManager.get();
        config.event.requireNight = requireNight;
        config.event.requireBedUse = requireBedUse;
        config.event.requireTargetAlone = requireTargetAlone;
        // The config is persisted locally before anything is sent, so local settings update even
        // with no server connection.
        ConfigManager.save();

        // The payload is nine var-ints in list order followed by the three flags. A reader must
        // consume them in exactly that order.
        if (ForgeNetwork.canSendToServer()) {
            FriendlyByteBuf buf = PacketBuffers.create();
            for (int value : values) {
                buf.m_130130_(value);
            }
            buf.writeBoolean(requireNight);
            buf.writeBoolean(requireBedUse);
            buf.writeBoolean(requireTargetAlone);
            ForgeNetwork.sendToServer(ModPackets.CONFIG_UPDATE, buf);
        }
        // After a successful save, this returns to the parent screen.
        m_7379_();
    }

    private void showError(Component message) {
        this.status = message;
        this.statusColor = 0xFF5555;
    }

    private Component nightText() {
        return Component.m_237110_("config.melrofen.require_night", enabled(requireNight));
    }

    private Component bedText() {
        return Component.m_237110_("config.melrofen.require_bed", enabled(requireBedUse));
    }

    private Component aloneText() {
        return Component.m_237110_("config.melrofen.require_alone",
                enabled(requireTargetAlone));
    }

    private static Component enabled(boolean value) {
        return Component.m_237115_(value ? "gui.melrofen.on"
                : "gui.melrofen.off");
    }

    @Override
    public void m_88315_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        this.m_280273_(context);
        super.m_88315_(context, mouseX, mouseY, delta);
        // The title is drawn after the widgets, so it sits above them.
        context.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 14, 0xFFFFFF);

        for (NumericOption option : numericOptions) {
            // Each label sits 10 pixels above its field, aligned with the field's left edge.
            context.m_280430_(this.f_96547_, Component.m_237115_(option.labelKey),
                    option.field.m_252754_(), option.field.m_252907_() - 10, 0xB8D0C0);
        }
        if (!status.getString().isEmpty()) {
            context.m_280653_(this.f_96547_, status, this.f_96543_ / 2,
                    this.f_96544_ - 64, statusColor);
        }
    }

    /**
     * Any close path, including save, cancel and the default close, goes back to the parent
     * instead of leaving the screen empty.
     */
    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    private record NumericOption(String labelKey, EditBox field, int min, int max, IntConsumer setter) {
    }
}
