/*
 * Builds an in-game debug panel with one tab button per Tab constant and a paged two-column grid
 * of action buttons for the selected tab. Pressing an action button passes its raw action id to
 * MelroFenClient.send; this screen does nothing else with it. Each instance is fixed to one tab
 * and one page. Switching tabs or pages opens a new DebugScreen instead of changing this one, so
 * m_7856_ can rebuild every widget from those two fields alone.
 */
package com.melrofen.client.gui;

import com.melrofen.client.MelroFenClient;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class DebugScreen extends Screen {
    /**
     * Twelve actions fill six rows of two columns. The same constant also places the paging
     * buttons in m_7856_, so changing it moves them too.
     */
    private static final int ACTIONS_PER_PAGE = 12;

    /**
     * Neither field is ever reassigned; open replaces the whole screen instead.
     */
    private final Tab tab;
    private final int actionPage;

    public DebugScreen() {
        this(Tab.HOME, 0);
    }

    /**
     * The page passed in can be out of range, because m_7856_ clamps it to the last page of the
     * tab's list.
     */
    private DebugScreen(Tab tab, int actionPage) {
        super(Component.m_237115_("debug.melrofen.title"));
        this.tab = tab;
        this.actionPage = actionPage;
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 520 pixels and otherwise leaves an 8-pixel margin on each side.
        // For example, a width of 400 gives panelWidth 384 and left 8.
        int panelWidth = Math.min(520, this.f_96543_ - 16);
        int left = (this.f_96543_ - panelWidth) / 2;

        // The width is shared evenly among the tabs with a floor of 58. With panelWidth 520, (520
        // - 16) / 5 = 100, so five tabs plus four 4-pixel gaps take 516 pixels.
        int tabWidth = Math.max(58, (panelWidth - 16) / Tab.values().length);
        int tabX = left;
        for (Tab value : Tab.values()) {
            // The current tab is drawn white and the others gray. Clicking any tab, including the
            // current one, reopens it at page 0.
            m_142416_(Button.m_253074_(Component.m_237115_(value.labelKey)
                            .m_130940_(value == this.tab ? ChatFormatting.WHITE : ChatFormatting.GRAY),
                            button -> open(value, 0))
                    .m_252987_(tabX, 30, tabWidth, 20)
                    .m_253136_());
            tabX += tabWidth + 4;
        }

        List<DebugAction> actions = actions(this.tab);
        // This is the index of the last page, not the page count. DANGER has 19 actions, so (18) /
        // 12 = 1 gives pages 0 and 1; HOME has 7 actions, giving 0. An empty list gives -1 / 12,
        // which Java truncates to 0.
        int pages = Math.max(0, (actions.size() - 1) / ACTIONS_PER_PAGE);
        int page = Math.min(this.actionPage, pages);
        int start = page * ACTIONS_PER_PAGE;
        // For page 1 of DANGER, start is 12 and end is 19, so the last page holds 7 buttons.
        int end = Math.min(actions.size(), start + ACTIONS_PER_PAGE);
        int columnWidth = (panelWidth - 6) / 2;
        int firstY = 66;

        // Two columns of action buttons, 24 pixels per row
        for (int index = start; index < end; index++) {
            DebugAction action = actions.get(index);
            int local = index - start;
            // The position within the page alternates columns, then moves down a row. Local 5
            // gives column 1, row 2, so y = 66 + 48 = 114 and x = left + columnWidth + 6.
            int column = local % 2;
            int row = local / 2;
            int x = left + column * (columnWidth + 6);
            int y = firstY + row * 24;
            add(action.action(), x, y, columnWidth);
        }

        // The row is placed below a full page (66 + 6 * 24 + 5 = 215) even when the page is
        // shorter, so the paging buttons stay put. On short windows it is pulled up to 28 pixels
        // above the bottom.
        int controlsY = Math.min(this.f_96544_ - 28, firstY + (ACTIONS_PER_PAGE / 2) * 24 + 5);
        // Previous and next are each added only when a page exists in that direction, so a
        // single-page tab shows neither.
        if (page > 0) {
            m_142416_(Button.m_253074_(Component.m_237115_("gui.melrofen.previous"),
                            button -> open(this.tab, page - 1))
                    .m_252987_(this.f_96543_ / 2 - 104, controlsY, 100, 20)
                    .m_253136_());
        }
        if (page < pages) {
            m_142416_(Button.m_253074_(Component.m_237115_("gui.melrofen.next"),
                            button -> open(this.tab, page + 1))
                    .m_252987_(this.f_96543_ / 2 + 4, controlsY, 100, 20)
                    .m_253136_());
        }
    }

    /**
     * Does nothing when the screen has no client reference.
     */
    private void open(Tab target, int page) {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(new DebugScreen(target, page));
        }
    }

    /**
     * The caption key uses the id lowercased with Locale.ROOT, but the id is sent with its
     * original case. For example, "monster_state_OBSERVING" shows the key
     * "debug.melrofen.action.monster_state_observing" and sends "monster_state_OBSERVING".
     */
    private void add(String action, int x, int y, int width) {
        m_142416_(Button.m_253074_(
                        Component.m_237115_("debug.melrofen.action." + action.toLowerCase(Locale.ROOT)),
                        button -> MelroFenClient.send(action))
                .m_252987_(x, y, width, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // The background comes first, then the title and tab description, and super draws the
        // widgets on top.
        this.m_280273_(context);
        context.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
        context.m_280653_(this.f_96547_, Component.m_237115_(tab.descriptionKey),
                this.f_96543_ / 2, 54, 0xA0A0A0);
        super.m_88315_(context, mouseX, mouseY, delta);
    }

    /**
     * Returning false keeps the game running while the panel is open.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * The order of the constants sets the left-to-right order of the tab buttons, and their number
     * is the divisor in the tab-width calculation.
     */
    private enum Tab {
        HOME("debug.melrofen.tab.home", "debug.melrofen.tab.home.description"),
        DANGER("debug.melrofen.tab.danger", "debug.melrofen.tab.danger.description"),
        MONSTER("debug.melrofen.tab.monster", "debug.melrofen.tab.monster.description"),
        EVENT("debug.melrofen.tab.event", "debug.melrofen.tab.event.description"),
        ENDING("debug.melrofen.tab.ending", "debug.melrofen.tab.ending.description");

        private final String labelKey;
        private final String descriptionKey;

        Tab(String labelKey, String descriptionKey) {
            this.labelKey = labelKey;
            this.descriptionKey = descriptionKey;
        }
    }

    /**
     * The list order is the button order: left then right within a row, then down, continuing
     * across pages.
     */
    private static List<DebugAction> actions(Tab tab) {
        return switch (tab) {
            case HOME -> List.of(
                    debugAction("홈 정보 출력", "home_inspect"),
                    debugAction("현재 공간 검사", "home_scan"),
                    debugAction("현재 공간 강제 등록", "home_register"),
                    debugAction("침대 없음 상태 시작", "home_bedmissing"),
                    debugAction("홈 포기 상태", "home_abandon"),
                    debugAction("후보 데이터 초기화", "candidate_clear"),
                    debugAction("홈·후보 모두 삭제", "clear_home"));
            case DANGER -> List.of(
                    debugAction("의심도 -10", "suspicion_minus_10"),
                    debugAction("의심도 +10", "suspicion_plus_10"),
                    debugAction("의심도 0", "suspicion_set_0"),
                    debugAction("의심도 20", "suspicion_set_20"),
                    debugAction("의심도 35", "suspicion_set_35"),
                    debugAction("의심도 55", "suspicion_set_55"),
                    debugAction("의심도 75", "suspicion_set_75"),
                    debugAction("의심도 90", "suspicion_set_90"),
                    debugAction("의심도 100", "suspicion_set_100"),
                    debugAction("위험 단계 0 — 안전", "danger_stage_0"),
                    debugAction("위험 단계 1 — 관찰", "danger_stage_1"),
                    debugAction("위험 단계 2 — 접근", "danger_stage_2"),
                    debugAction("위험 단계 3 — 시험", "danger_stage_3"),
                    debugAction("위험 단계 4 — 침입 전조", "danger_stage_4"),
                    debugAction("위험 단계 5 — 최종", "danger_stage_5"),
                    debugAction("전조 — 실루엣", "haunt_silhouette"),
                    debugAction("전조 — 노크", "haunt_knock"),
                    debugAction("전조 — 발소리", "haunt_footsteps"),
                    debugAction("전조 — 채팅 모방", "haunt_chat"));
            case MONSTER -> List.of(
                    debugAction("현관 밖 생성", "monster_spawn"),
                    debugAction("관찰 실루엣", "monster_state_OBSERVING"),
                    debugAction("접근 상태", "monster_state_APPROACHING"),
                    debugAction("현관 대기", "monster_state_WAITING_OUTSIDE"),
                    debugAction("노크 상태", "monster_state_KNOCKING"),
                    debugAction("침입 파괴 상태", "monster_state_BREACHING"),
                    debugAction("집 진입", "monster_state_ENTERING"),
                    debugAction("집 수색", "monster_state_SEARCHING"),
                    debugAction("소리 조사", "monster_state_INVESTIGATING_SOUND"),
                    debugAction("침대 아래 확인", "monster_state_CHECKING_BED"),
                    debugAction("가짜 퇴장", "monster_state_LEAVING"),
                    debugAction("매복 대기", "monster_state_AMBUSH_WAIT"),
                    debugAction("최종 돌진", "monster_state_FINAL_RUSH"),
                    debugAction("공격 애니메이션", "monster_state_ATTACKING"),
                    debugAction("괴물 제거", "monster_remove"));
            case EVENT -> List.of(
                    debugAction("전체 이벤트 시작", "event_start"),
                    debugAction("이벤트 안전 종료", "event_stop"),
                    debugAction("다음 단계", "event_next"),
                    debugAction("이전 단계", "event_previous"),
                    debugAction("처음부터 재시작", "event_restart"),
                    debugAction("수면 실패", "event_state_SLEEP_BLOCKED"),
                    debugAction("정적", "event_state_SILENCE"),
                    debugAction("첫 노크", "event_state_FIRST_KNOCK"),
                    debugAction("두 번째 신호", "event_state_SECOND_SIGNAL"),
                    debugAction("숨기 안내", "event_state_HIDE_PROMPT"),
                    debugAction("침입", "event_state_BREACH"),
                    debugAction("집 수색", "event_state_SEARCH"),
                    debugAction("침대 확인", "event_state_BED_CHECK"),
                    debugAction("가짜 퇴장", "event_state_FAKE_EXIT"),
                    debugAction("플레이어 나오기 대기", "event_state_WAIT_FOR_PLAYER"),
                    debugAction("최종 돌진", "event_state_FINAL_RUSH"),
                    debugAction("점프스케어", "event_state_JUMPSCARE"),
                    debugAction("대체 완료", "event_state_REPLACED"),
                    debugAction("정리 단계", "event_state_CLEANUP"));
            case ENDING -> List.of(
                    debugAction("강제 숨기", "hide_enter"),
                    debugAction("숨기 해제", "hide_exit"),
                    debugAction("숨기 토글", "debug_hide_toggle"),
                    debugAction("점프스케어 즉시 실행", "jumpscare"),
                    debugAction("대체 상태 적용", "replacement_apply"),
                    debugAction("대체 상태 해제", "replacement_clear"),
                    debugAction("가짜 화이트리스트 화면", "fake_whitelist_test"),
                    debugAction("괴물·이벤트 안전 정리", "event_stop"));
        };
    }

    /**
     * Only the action id goes into the record. The button caption is looked up from that id in
     * add.
     */
    private static DebugAction debugAction(String label, String action) {
        return new DebugAction(action);
    }

    /**
     * The id string is both the suffix of the caption key and the exact text passed to
     * MelroFenClient.send.
     */
    private record DebugAction(String action) {
    }
}
