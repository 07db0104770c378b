/*
 * Defines a three-level catalogue of achievements and static lookups over it. Groups carry numeric
 * ids, each type points to exactly one group and has its own id, and each achievement points to
 * one type with a level, an int limit and a code string. Every lookup runs a linear scan over the
 * enum's values(), so the only shared state is the fixed set of enum constants, and calls need no
 * particular order. Single-result lookups return null when nothing matches, and list lookups
 * return a new, possibly empty ArrayList.
 */
package hu.galrovan.pazaak.game;

import java.util.ArrayList;

/**
 * Segédosztály az achievementekkel kapcsolatos alól funkciók tárolására.
 *
 */
public class Achievements {

    /**
     * Top tier of the catalogue: five groups whose ids step by 100, matched by getGroupById. These
     * ids are a separate number space from type ids; the value 100 is also a type id, so a caller
     * must know which enum an int belongs to before looking it up.
     */
    public enum PazaakAchievementGroup {
        ACHIEVEMENT_GROUP_GAMES(100),
        ACHIEVEMENT_GROUP_SETS(200),
        ACHIEVEMENT_GROUP_CREDITS(300),
        ACHIEVEMENT_GROUP_CARDS(400),
        ACHIEVEMENT_GROUP_LOGIN(500);

        /**
         * Set only by the constructor and read through getId; no shown code changes it after
         * construction.
         */
        private int id;

        PazaakAchievementGroup(final int id){
            this.id = id;
        }
        public int getId() { return id; }
    }
    /**
     * Middle tier: each type names exactly one owning group and its own id. getTypesByGroup and
     * getTypeByGroupAndId filter on these two values, so moving a type to another group changes
     * which lists and lookups it appears in.
     */
    public enum PazaakAchievementType {
        ACHIEVEMENT_TYPE_GAMES_PLAYED(PazaakAchievementGroup.ACHIEVEMENT_GROUP_GAMES, 100),
        /**
         * Ids are not all multiples of 100: TIE_MAX takes 101 beside GAMES_PLAYED's 100, and
         * FLAWLESS and MERCILESS take 501 and 502. Every type id in this enum is distinct, so an
         * id alone already selects at most one type.
         */
        ACHIEVEMENT_TYPE_GAMES_TIE_MAX(PazaakAchievementGroup.ACHIEVEMENT_GROUP_GAMES, 101),
        ACHIEVEMENT_TYPE_GAMES_WON(PazaakAchievementGroup.ACHIEVEMENT_GROUP_GAMES, 200),
        ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW(PazaakAchievementGroup.ACHIEVEMENT_GROUP_GAMES, 300),
        ACHIEVEMENT_TYPE_GAMES_LOST(PazaakAchievementGroup.ACHIEVEMENT_GROUP_GAMES, 400),
        ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW(PazaakAchievementGroup.ACHIEVEMENT_GROUP_GAMES, 500),
        ACHIEVEMENT_TYPE_GAMES_FLAWLESS(PazaakAchievementGroup.ACHIEVEMENT_GROUP_GAMES, 501),
        ACHIEVEMENT_TYPE_GAMES_MERCILESS(PazaakAchievementGroup.ACHIEVEMENT_GROUP_GAMES, 502),
        /**
         * Type ids keep rising across group boundaries instead of restarting per group, e.g. the
         * first SETS type is 600 while the last GAMES type is 502.
         */
        ACHIEVEMENT_TYPE_SETS_WON_TB(PazaakAchievementGroup.ACHIEVEMENT_GROUP_SETS, 600),
        ACHIEVEMENT_TYPE_SETS_WON_FILL(PazaakAchievementGroup.ACHIEVEMENT_GROUP_SETS, 700),
        ACHIEVEMENT_TYPE_SETS_WON_BUST(PazaakAchievementGroup.ACHIEVEMENT_GROUP_SETS, 800),
        ACHIEVEMENT_TYPE_SETS_LOST_TB(PazaakAchievementGroup.ACHIEVEMENT_GROUP_SETS, 900),
        ACHIEVEMENT_TYPE_SETS_LOST_FILL(PazaakAchievementGroup.ACHIEVEMENT_GROUP_SETS, 1000),
        ACHIEVEMENT_TYPE_SETS_LOST_BUST(PazaakAchievementGroup.ACHIEVEMENT_GROUP_SETS, 1100),
        ACHIEVEMENT_TYPE_SETS_TIED(PazaakAchievementGroup.ACHIEVEMENT_GROUP_SETS, 1200),
        ACHIEVEMENT_TYPE_CREDITS_WON(PazaakAchievementGroup.ACHIEVEMENT_GROUP_CREDITS, 1300),
        ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL(PazaakAchievementGroup.ACHIEVEMENT_GROUP_CREDITS, 1400),
        ACHIEVEMENT_TYPE_CREDITS_LOST(PazaakAchievementGroup.ACHIEVEMENT_GROUP_CREDITS, 1500),
        ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL(PazaakAchievementGroup.ACHIEVEMENT_GROUP_CREDITS, 1600),
        /**
         * The five CARDS types use consecutive ids 1700 to 1704.
         */
        ACHIEVEMENT_TYPE_CARDS_ANY(PazaakAchievementGroup.ACHIEVEMENT_GROUP_CARDS, 1700),
        ACHIEVEMENT_TYPE_CARDS_PLUS(PazaakAchievementGroup.ACHIEVEMENT_GROUP_CARDS, 1701),
        ACHIEVEMENT_TYPE_CARDS_MINUS(PazaakAchievementGroup.ACHIEVEMENT_GROUP_CARDS, 1702),
        ACHIEVEMENT_TYPE_CARDS_PLUSMINUS(PazaakAchievementGroup.ACHIEVEMENT_GROUP_CARDS, 1703),
        ACHIEVEMENT_TYPE_CARDS_SPEC(PazaakAchievementGroup.ACHIEVEMENT_GROUP_CARDS, 1704),
        ACHIEVEMENT_TYPE_LOGIN(PazaakAchievementGroup.ACHIEVEMENT_GROUP_LOGIN, 1800);

        /**
         * Non-null for every declared constant, since each constructor call passes a group; the
         * lookups call equals on it without a null check and depend on that.
         */
        private PazaakAchievementGroup group;
        private int id;

        PazaakAchievementType(final PazaakAchievementGroup g, final int id){
            this.group = g;
            this.id = id;
        }
        public PazaakAchievementGroup getGroup() { return  group; }
        public int getId() { return id; }
    }
    /**
     * Bottom tier: each constant ties one type to a level, an int limit and a code string. Every
     * type above has exactly five constants here, with levels 1 to 5, and within a type the limit
     * rises with the level, e.g. GAMES_WON holds 5, 50, 500, 2500 and 5000.
     */
    public enum PazaakAchievement {
        /**
         * Constants of a type are declared in ascending level order, which is the order values()
         * yields; getAchievementsByType sorts regardless, so its result does not depend on this
         * order.
         */
        ACHIEVEMENT_GAMES_PLAY_X_GAMES_1(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_PLAYED, 1, 10,"1136022"),
        ACHIEVEMENT_GAMES_PLAY_X_GAMES_2(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_PLAYED, 2, 100,"1136032"),
        ACHIEVEMENT_GAMES_PLAY_X_GAMES_3(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_PLAYED, 3, 1000,"1136042"),
        ACHIEVEMENT_GAMES_PLAY_X_GAMES_4(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_PLAYED, 4, 5000,"1136052"),
        ACHIEVEMENT_GAMES_PLAY_X_GAMES_5(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_PLAYED, 5, 10000,"1136062"),

        ACHIEVEMENT_GAMES_PLAY_X_TIEMAX_1(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_TIE_MAX, 1, 1,"1136072"),
        ACHIEVEMENT_GAMES_PLAY_X_TIEMAX_2(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_TIE_MAX, 2, 10,"1136082"),
        ACHIEVEMENT_GAMES_PLAY_X_TIEMAX_3(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_TIE_MAX, 3, 50,"1136092"),
        ACHIEVEMENT_GAMES_PLAY_X_TIEMAX_4(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_TIE_MAX, 4, 100,"1136102"),
        ACHIEVEMENT_GAMES_PLAY_X_TIEMAX_5(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_TIE_MAX, 5, 500,"1136112"),

        ACHIEVEMENT_GAMES_WIN_X_GAMES_1(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON, 1, 5,"1136122"),
        ACHIEVEMENT_GAMES_WIN_X_GAMES_2(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON, 2, 50,"1136132"),
        ACHIEVEMENT_GAMES_WIN_X_GAMES_3(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON, 3, 500,"1136142"),
        ACHIEVEMENT_GAMES_WIN_X_GAMES_4(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON, 4, 2500,"1136152"),
        ACHIEVEMENT_GAMES_WIN_X_GAMES_5(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON, 5, 5000,"1136162"),

        ACHIEVEMENT_GAMES_WIN_X_GAMES_IN_ROW_1(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW, 1, 5,"1136172"),
        ACHIEVEMENT_GAMES_WIN_X_GAMES_IN_ROW_2(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW, 2, 10,"1136182"),
        ACHIEVEMENT_GAMES_WIN_X_GAMES_IN_ROW_3(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW, 3, 25,"1136192"),
        ACHIEVEMENT_GAMES_WIN_X_GAMES_IN_ROW_4(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW, 4, 100,"1136202"),
        ACHIEVEMENT_GAMES_WIN_X_GAMES_IN_ROW_5(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_WON_IN_ROW, 5, 500,"1136212"),

        ACHIEVEMENT_GAMES_LOSE_X_GAMES_1(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST, 1, 5,"1136222"),
        ACHIEVEMENT_GAMES_LOSE_X_GAMES_2(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST, 2, 50,"1136232"),
        ACHIEVEMENT_GAMES_LOSE_X_GAMES_3(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST, 3, 500,"1136242"),
        ACHIEVEMENT_GAMES_LOSE_X_GAMES_4(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST, 4, 2500,"1136252"),
        ACHIEVEMENT_GAMES_LOSE_X_GAMES_5(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST, 5, 5000,"1136262"),

        ACHIEVEMENT_GAMES_LOSE_X_GAMES_IN_ROW_1(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW, 1, 5,"1136272"),
        ACHIEVEMENT_GAMES_LOSE_X_GAMES_IN_ROW_2(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW, 2, 10,"1136282"),
        ACHIEVEMENT_GAMES_LOSE_X_GAMES_IN_ROW_3(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW, 3, 25,"1136292"),
        ACHIEVEMENT_GAMES_LOSE_X_GAMES_IN_ROW_4(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW, 4, 100,"1136302"),
        ACHIEVEMENT_GAMES_LOSE_X_GAMES_IN_ROW_5(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_LOST_IN_ROW, 5, 500,"1136312"),

        ACHIEVEMENT_GAMES_WIN_FLAWLESS_1(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_FLAWLESS, 1, 1,"1136322"),
        ACHIEVEMENT_GAMES_WIN_FLAWLESS_2(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_FLAWLESS, 2, 10,"1136332"),
        ACHIEVEMENT_GAMES_WIN_FLAWLESS_3(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_FLAWLESS, 3, 50,"1136342"),
        ACHIEVEMENT_GAMES_WIN_FLAWLESS_4(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_FLAWLESS, 4, 100,"1136352"),
        ACHIEVEMENT_GAMES_WIN_FLAWLESS_5(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_FLAWLESS, 5, 500,"1136362"),

        ACHIEVEMENT_GAMES_WIN_MERCILESS_1(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_MERCILESS, 1, 1,"1136372"),
        ACHIEVEMENT_GAMES_WIN_MERCILESS_2(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_MERCILESS, 2, 10,"1136382"),
        ACHIEVEMENT_GAMES_WIN_MERCILESS_3(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_MERCILESS, 3, 50,"1136392"),
        ACHIEVEMENT_GAMES_WIN_MERCILESS_4(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_MERCILESS, 4, 100,"1136402"),
        ACHIEVEMENT_GAMES_WIN_MERCILESS_5(PazaakAchievementType.ACHIEVEMENT_TYPE_GAMES_MERCILESS, 5, 500,"1136412"),

        ACHIEVEMENT_SETS_WIN_X_SETS_TB_1(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_TB, 1, 1,"1136422"),
        ACHIEVEMENT_SETS_WIN_X_SETS_TB_2(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_TB, 2, 10,"1136432"),
        ACHIEVEMENT_SETS_WIN_X_SETS_TB_3(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_TB, 3, 100,"1136442"),
        ACHIEVEMENT_SETS_WIN_X_SETS_TB_4(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_TB, 4, 500,"1136452"),
        ACHIEVEMENT_SETS_WIN_X_SETS_TB_5(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_TB, 5, 1000,"1136472"),

        ACHIEVEMENT_SETS_WIN_X_SETS_FILL_1(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_FILL, 1, 1,"1136492"),
        ACHIEVEMENT_SETS_WIN_X_SETS_FILL_2(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_FILL, 2, 10,"1136502"),
        ACHIEVEMENT_SETS_WIN_X_SETS_FILL_3(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_FILL, 3, 100,"1136512"),
        ACHIEVEMENT_SETS_WIN_X_SETS_FILL_4(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_FILL, 4, 500,"1136532"),
        ACHIEVEMENT_SETS_WIN_X_SETS_FILL_5(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_FILL, 5, 1000,"1136562"),

        ACHIEVEMENT_SETS_WIN_X_SETS_BUST_1(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_BUST, 1, 1,"1136572"),
        ACHIEVEMENT_SETS_WIN_X_SETS_BUST_2(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_BUST, 2, 10,"1136582"),
        ACHIEVEMENT_SETS_WIN_X_SETS_BUST_3(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_BUST, 3, 100,"1136592"),
        ACHIEVEMENT_SETS_WIN_X_SETS_BUST_4(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_BUST, 4, 500,"1136612"),
        ACHIEVEMENT_SETS_WIN_X_SETS_BUST_5(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_WON_BUST, 5, 1000,"1136622"),

        ACHIEVEMENT_SETS_LOSE_X_SETS_TB_1(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_TB, 1, 1,"1136642"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_TB_2(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_TB, 2, 10,"1136662"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_TB_3(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_TB, 3, 100,"1136672"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_TB_4(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_TB, 4, 500,"1136682"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_TB_5(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_TB, 5, 1000,"1136692"),

        ACHIEVEMENT_SETS_LOSE_X_SETS_FILL_1(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_FILL, 1, 1,"1136702"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_FILL_2(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_FILL, 2, 10,"1136712"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_FILL_3(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_FILL, 3, 100,"1136722"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_FILL_4(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_FILL, 4, 500,"1136742"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_FILL_5(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_FILL, 5, 1000,"1136752"),

        ACHIEVEMENT_SETS_LOSE_X_SETS_BUST_1(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_BUST, 1, 1,"1136792"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_BUST_2(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_BUST, 2, 10,"1136802"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_BUST_3(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_BUST, 3, 100,"1136812"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_BUST_4(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_BUST, 4, 500,"1136822"),
        ACHIEVEMENT_SETS_LOSE_X_SETS_BUST_5(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_LOST_BUST, 5, 1000,"1136842"),

        ACHIEVEMENT_SETS_TIE_X_SETS_1(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_TIED, 1, 10,"1136872"),
        ACHIEVEMENT_SETS_TIE_X_SETS_2(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_TIED, 2, 100,"1136892"),
        ACHIEVEMENT_SETS_TIE_X_SETS_3(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_TIED, 3, 1000,"1136912"),
        ACHIEVEMENT_SETS_TIE_X_SETS_4(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_TIED, 4, 2500,"1136932"),
        ACHIEVEMENT_SETS_TIE_X_SETS_5(PazaakAchievementType.ACHIEVEMENT_TYPE_SETS_TIED, 5, 5000,"1136952"),

        /**
         * The largest limits, 10000000 in the TOTAL rows, sit far inside the int range, so no
         * shown constant overflows the limit field.
         */
        ACHIEVEMENT_CRED_WIN_X_CREDITS_1(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON, 1, 100,"1137422"),
        ACHIEVEMENT_CRED_WIN_X_CREDITS_2(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON, 2, 1000,"1137442"),
        ACHIEVEMENT_CRED_WIN_X_CREDITS_3(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON, 3, 10000,"1137452"),
        ACHIEVEMENT_CRED_WIN_X_CREDITS_4(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON, 4, 100000,"1137462"),
        ACHIEVEMENT_CRED_WIN_X_CREDITS_5(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON, 5, 1000000,"1137472"),

        ACHIEVEMENT_CRED_WIN_X_CREDITS_TOTAL_1(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL, 1, 1000,"1138472"),
        ACHIEVEMENT_CRED_WIN_X_CREDITS_TOTAL_2(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL, 2, 10000,"1138482"),
        ACHIEVEMENT_CRED_WIN_X_CREDITS_TOTAL_3(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL, 3, 100000,"1138492"),
        ACHIEVEMENT_CRED_WIN_X_CREDITS_TOTAL_4(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL, 4, 1000000,"1138502"),
        ACHIEVEMENT_CRED_WIN_X_CREDITS_TOTAL_5(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_WON_TOTAL, 5, 10000000,"1138512"),

        ACHIEVEMENT_CRED_LOSE_X_CREDITS_1(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST, 1, 100,"1138532"),
        ACHIEVEMENT_CRED_LOSE_X_CREDITS_2(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST, 2, 1000,"1138542"),
        ACHIEVEMENT_CRED_LOSE_X_CREDITS_3(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST, 3, 10000,"1138552"),
        ACHIEVEMENT_CRED_LOSE_X_CREDITS_4(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST, 4, 100000,"1138562"),
        ACHIEVEMENT_CRED_LOSE_X_CREDITS_5(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST, 5, 1000000,"1138572"),

        ACHIEVEMENT_CRED_LOSE_X_CREDITS_TOTAL_1(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL, 1, 1000,"1138582"),
        ACHIEVEMENT_CRED_LOSE_X_CREDITS_TOTAL_2(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL, 2, 10000,"1138592"),
        ACHIEVEMENT_CRED_LOSE_X_CREDITS_TOTAL_3(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL, 3, 100000,"1138602"),
        ACHIEVEMENT_CRED_LOSE_X_CREDITS_TOTAL_4(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL, 4, 1000000,"1138612"),
        ACHIEVEMENT_CRED_LOSE_X_CREDITS_TOTAL_5(PazaakAchievementType.ACHIEVEMENT_TYPE_CREDITS_LOST_TOTAL, 5, 10000000,"1138622"),

        ACHIEVEMENT_CARD_GET_ANY_1(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_ANY, 1, 1,"1138632"),
        ACHIEVEMENT_CARD_GET_ANY_2(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_ANY, 2, 10,"1138642"),
        ACHIEVEMENT_CARD_GET_ANY_3(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_ANY, 3, 25,"1138652"),
        ACHIEVEMENT_CARD_GET_ANY_4(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_ANY, 4, 50,"1138662"),
        ACHIEVEMENT_CARD_GET_ANY_5(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_ANY, 5, 100,"1138672"),

        ACHIEVEMENT_CARD_GET_PLUS_1(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUS, 1, 1,"1138682"),
        ACHIEVEMENT_CARD_GET_PLUS_2(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUS, 2, 10,"1138692"),
        ACHIEVEMENT_CARD_GET_PLUS_3(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUS, 3, 20,"1138702"),
        ACHIEVEMENT_CARD_GET_PLUS_4(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUS, 4, 30,"1138712"),
        ACHIEVEMENT_CARD_GET_PLUS_5(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUS, 5, 40,"1138722"),

        ACHIEVEMENT_CARD_GET_MINUS_1(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_MINUS, 1, 1,"1138732"),
        ACHIEVEMENT_CARD_GET_MINUS_2(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_MINUS, 2, 10,"1138742"),
        ACHIEVEMENT_CARD_GET_MINUS_3(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_MINUS, 3, 20,"1138752"),
        ACHIEVEMENT_CARD_GET_MINUS_4(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_MINUS, 4, 30,"1138762"),
        ACHIEVEMENT_CARD_GET_MINUS_5(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_MINUS, 5, 40,"1138772"),

        ACHIEVEMENT_CARD_GET_PLUSMINUS_1(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS, 1, 1,"1138782"),
        ACHIEVEMENT_CARD_GET_PLUSMINUS_2(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS, 2, 10,"1138792"),
        ACHIEVEMENT_CARD_GET_PLUSMINUS_3(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS, 3, 20,"1138802"),
        ACHIEVEMENT_CARD_GET_PLUSMINUS_4(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS, 4, 30,"1138812"),
        ACHIEVEMENT_CARD_GET_PLUSMINUS_5(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_PLUSMINUS, 5, 40,"1138822"),

        ACHIEVEMENT_CARD_GET_SPEC_1(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_SPEC, 1, 1,"1138832"),
        ACHIEVEMENT_CARD_GET_SPEC_2(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_SPEC, 2, 10,"1138842"),
        ACHIEVEMENT_CARD_GET_SPEC_3(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_SPEC, 3, 20,"1138852"),
        ACHIEVEMENT_CARD_GET_SPEC_4(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_SPEC, 4, 30,"1138862"),
        ACHIEVEMENT_CARD_GET_SPEC_5(PazaakAchievementType.ACHIEVEMENT_TYPE_CARDS_SPEC, 5, 40,"1138872"),

        /**
         * Login limits are 2, 7, 28, 180 and 365, unlike the powers-of-ten pattern most other
         * types follow.
         */
        ACHIEVEMENT_LOGIN_X_DAYS_IN_ROW_1(PazaakAchievementType.ACHIEVEMENT_TYPE_LOGIN, 1, 2,"1138882"),
        ACHIEVEMENT_LOGIN_X_DAYS_IN_ROW_2(PazaakAchievementType.ACHIEVEMENT_TYPE_LOGIN, 2, 7,"1138892"),
        ACHIEVEMENT_LOGIN_X_DAYS_IN_ROW_3(PazaakAchievementType.ACHIEVEMENT_TYPE_LOGIN, 3, 28,"1138902"),
        ACHIEVEMENT_LOGIN_X_DAYS_IN_ROW_4(PazaakAchievementType.ACHIEVEMENT_TYPE_LOGIN, 4, 180,"1138912"),
        ACHIEVEMENT_LOGIN_X_DAYS_IN_ROW_5(PazaakAchievementType.ACHIEVEMENT_TYPE_LOGIN, 5, 365,"1138922"),
        /**
         * The lone semicolon ends the constant list after the trailing comma, which Java accepts;
         * new constants go above it.
         */
        ;

        /**
         * Type this achievement belongs to; getAchievementByTypeAndLevel and getAchievementsByType
         * call equals on it, so it must stay non-null.
         */
        private PazaakAchievementType achiType;
        /**
         * Level within the type, 1 to 5 for the shown constants; a type plus a level identifies
         * one constant.
         */
        private int level;
        /**
         * Per-level limit value; the shown code only stores and returns it and never compares it
         * with any count.
         */
        private int limit;
        /**
         * Code string stored exactly as passed and exposed through getOFCode; nothing in this
         * class parses or checks it.
         */
        private String ofCode;
        /**
         * Parameter order matches the constant columns: type, level, limit, then code string.
         */
        PazaakAchievement(final PazaakAchievementType t, final int l, final int lim, final String ofC) {
            this.achiType = t;
            this.level = l;
            this.limit = lim;
            this.ofCode = ofC;
        }

        public PazaakAchievementType getAchiType() { return achiType; }
        public int getLevel() { return level; }
        public int getLimit() { return limit; }
        public String getOFCode() { return ofCode; }
    }

    /**
     * Csoportazonosító keresés
     *
     * @param id keresett csoport azonosítója
     * @return a csoport
     */
    public static PazaakAchievementGroup getGroupById(final int id) {
        // Starts as null so an id that matches no group comes back as null; callers must handle
        // that.
        PazaakAchievementGroup ret = null;
        // Scans all five groups without stopping at a match; because group ids are distinct, at
        // most one assignment happens. Example: getGroupById(300) returns
        // ACHIEVEMENT_GROUP_CREDITS, while getGroupById(250) returns null.
        for(PazaakAchievementGroup g : PazaakAchievementGroup.values()){
            if(g.getId() == id){
                ret = g;
            }
        }
        return ret;
    }

    /**
     * Csoporthoz tartozó típusok keresése
     *
     * @param group a keresett csoport
     * @return a csoporthoz tartozó típusok
     */
    public static ArrayList<PazaakAchievementType> getTypesByGroup(final PazaakAchievementGroup group) {
        // A new list is built on each call, so callers may change it freely; a null argument or a
        // group with no types yields an empty list, not null.
        ArrayList<PazaakAchievementType> ret = new ArrayList<>();
        for(PazaakAchievementType t : PazaakAchievementType.values()){
            // equals is called on the type's own non-null group, so a null argument simply matches
            // nothing. Order follows declaration, e.g. ACHIEVEMENT_GROUP_CARDS yields ANY, PLUS,
            // MINUS, PLUSMINUS, SPEC.
            if(t.getGroup().equals(group)){
                ret.add(t);
            }
        }
        return ret;
    }

    /**
     * Típuskeresés csoport és azonosító alapján
     *
     * @param group a keresett csoport
     * @param id keresett azonosító
     * @return a típus
     */
    public static PazaakAchievementType getTypeByGroupAndId(final PazaakAchievementGroup group, final int id) {
        // Stays null when the pair matches no type, including a null group.
        PazaakAchievementType ret = null;
        for(PazaakAchievementType t : PazaakAchievementType.values()){
            // Both conditions must hold: ACHIEVEMENT_GROUP_GAMES with 101 returns
            // ACHIEVEMENT_TYPE_GAMES_TIE_MAX, but ACHIEVEMENT_GROUP_SETS with 101 returns null
            // even though the id exists in another group.
            if(t.getId() == id && t.getGroup().equals(group)){
                ret = t;
            }
        }
        return ret;
    }

    /**
     * Achievement keresése típus és szint alapján
     *
     * @param type a keresett típus
     * @param level a keresett szint
     * @return a pazaakachievement adatai
     */
    public static PazaakAchievement getAchievementByTypeAndLevel(final PazaakAchievementType type, final int level) {
        // Stays null for a level outside 1 to 5 or a null type.
        PazaakAchievement ret = null;
        for(PazaakAchievement a : PazaakAchievement.values()){
            // equals is called on the constant's type, so a null argument matches nothing.
            // Example: ACHIEVEMENT_TYPE_GAMES_WON with level 3 returns
            // ACHIEVEMENT_GAMES_WIN_X_GAMES_3, whose limit is 500; level 6 returns null.
            if(a.getAchiType().equals(type) && a.getLevel() == level){
                ret = a;
            }
        }
        // Each type and level pair occurs once among the constants, so the scan, which keeps the
        // last match, never has more than one to choose from.
        return ret;
    }

    /**
     * Achievementlista lekérése típus alapján
     *
     * @param type a keresett típus
     * @return a típushoz tartozó összes achievement
     */
    public static ArrayList<PazaakAchievement> getAchievementsByType(final PazaakAchievementType type) {
        // First collects every constant of the type in declaration order; a null type produces an
        // empty list and the sort below does nothing.
        ArrayList<PazaakAchievement> ret = new ArrayList<>();
        for(PazaakAchievement a : PazaakAchievement.values()){
            if(a.getAchiType().equals(type)){
                ret.add(a);
            }
        }
        /* Növekvő sorba rendezzük a lekapott achievementeket */
        for(int i = 0; i < ret.size(); i++){
            // Exchange sort: for each position i, any later element with a lower level is swapped
            // into i, so after pass i the smallest remaining level sits there. Five entries take
            // at most ten comparisons. Example: levels [2,1,3] become [1,2,3] when pass i=0 swaps
            // 2 and 1; later comparisons make no swaps.
            for(int j = i + 1; j < ret.size(); j++){
                // Strict greater-than leaves equal levels in place; no two shown constants of one
                // type share a level, so this case does not occur with the current data.
                if(ret.get(i).getLevel() > ret.get(j).getLevel()){
                    PazaakAchievement a = ret.get(i);
                    ret.set(i, ret.get(j));
                    ret.set(j, a);
                }
            }
        }
        // The list is ascending by level, so for the shown types index k holds level k+1, and
        // index 0 holds the constant with the smallest limit.
        return ret;
    }
}
