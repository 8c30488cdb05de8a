/*
 * Builds hard-coded reference lists on demand and keeps no state between calls. getStations2
 * creates and fills several hundred WeatherLocation entries grouped into state blocks. getStates
 * and getLegacyStates each create eight StateInfo rows. The station blocks run in the same state
 * order as the StateInfo rows, except that there is no separate ACT block. Each method allocates a
 * new ArrayList per call, so calls can happen in any order and a caller may change what it
 * receives without affecting later calls. Two int constants, 1000 and 1001, are exposed alongside
 * the lists.
 */
package com.renrilin.advantage.weather;

import androidx.annotation.NonNull;
import com.renrilin.advantage.weather.room.db.WeatherLocation;
import java.util.ArrayList;
import java.util.List;

// Built-in weather station list and the state lists.
public final class LocationData {

    /**
     * A compile-time constant, one less than LIST_TYPE_SECONDARY. Java copies such static final
     * primitives into any class that reads them when that class is compiled, so changing this
     * number only takes effect elsewhere once those classes are rebuilt too.
     */
    public static final int LIST_TYPE_PRIMARY = 1000;
    /**
     * Set to 1001, next to LIST_TYPE_PRIMARY. The two values must stay distinct, or a switch or
     * equality test using both could not tell them apart; a switch with both as case labels would
     * not even compile.
     */
    public static final int LIST_TYPE_SECONDARY = 1001;

    @NonNull
    public static List<WeatherLocation> getStations2() {
        // No initial capacity is given, so the ArrayList grows its backing array several times as
        // the adds pass each capacity. The result is the same; only the allocations differ.
        List<WeatherLocation> list = new ArrayList<>();

        /* --------------------------------------------------------------- *
         *                   ----  NEW SOUTH WALES  ----                   *
         * --------------------------------------------------------------- */

        list.add(new WeatherLocation("IDN60801", "94596", "Ballina", -28.8, 153.6));
        // Every entry in this block, from Ballina down to the capitalised portable entry at its
        // end, passes the same first argument. The second argument is a per-station code and the
        // third is the shown name. The two doubles carry one decimal place: Cape Byron at -28.6,
        // 153.6 and Ballina at -28.8, 153.6 differ only in the first value, by 0.2.
        list.add(new WeatherLocation("IDN60801", "94599", "Cape Byron", -28.6, 153.6));
        list.add(new WeatherLocation("IDN60801", "94573", "Casino", -28.9, 153.1));
        // Coolangatta, code 94592, is added again in the Queensland block with the same name and
        // the same doubles -28.2, 153.5. A lookup by code or name alone therefore returns two
        // entries, and only the first argument separates them.
        list.add(new WeatherLocation("IDN60801", "94592", "Coolangatta", -28.2, 153.5));
        list.add(new WeatherLocation("IDN60801", "94598", "Evans Head", -29.2, 153.4));
        list.add(new WeatherLocation("IDN60801", "95571", "Grafton AgRS", -29.6, 153.0));
        list.add(new WeatherLocation("IDN60801", "95570", "Grafton Airport", -29.8, 153.0));
        list.add(new WeatherLocation("IDN60801", "94572", "Lismore Airport", -28.8, 153.3));
        list.add(new WeatherLocation("IDN60801", "94589", "Yamba", -29.4, 153.4));

        // Blank lines only split the source into runs of nearby stations. The list is one flat
        // sequence, and the new run here simply continues after Yamba.
        list.add(new WeatherLocation("IDN60801", "95729", "Coffs Harbour Airport", -30.3, 153.1));
        list.add(new WeatherLocation("IDN60801", "94785", "Kempsey Airport", -31.1, 152.8));
        list.add(new WeatherLocation("IDN60801", "94786", "Port Macquarie Airport", -31.4, 152.9));
        list.add(new WeatherLocation("IDN60801", "95784", "Taree Airport", -31.9, 152.5));

        // Like most runs, this one is alphabetical within itself, from Cessnock to Williamtown.
        // That ordering belongs only to the run, not to the block or the list.
        list.add(new WeatherLocation("IDN60801", "95771", "Cessnock Airport", -32.8, 151.3));
        list.add(new WeatherLocation("IDN60801", "94782", "Gosford", -33.4, 151.4));
        list.add(new WeatherLocation("IDN60801", "95767", "Lake Macquarie - Cooranbong", -33.1, 151.5));
        list.add(new WeatherLocation("IDN60801", "94650", "Maitland Airport", -32.7, 151.5));
        list.add(new WeatherLocation("IDN60801", "95774", "Mangrove Mountain", -33.3, 151.2));
        list.add(new WeatherLocation("IDN60801", "95754", "Merriwa", -32.2, 150.2));
        list.add(new WeatherLocation("IDN60801", "95747", "Murrurundi Gap", -31.7, 150.8));
        // Newcastle Nobbys (-32.9, 151.8) and Williamtown (-32.8, 151.8) share the second value
        // and differ by 0.1 in the first. At this precision, nearby stations often sit one step
        // apart or on exactly the same pair.
        list.add(new WeatherLocation("IDN60801", "94774", "Newcastle Nobbys", -32.9, 151.8));
        list.add(new WeatherLocation("IDN60801", "95770", "Norah Head", -33.3, 151.6));
        list.add(new WeatherLocation("IDN60801", "95758", "Scone Airport", -32.0, 150.8));
        list.add(new WeatherLocation("IDN60801", "99738", "Singleton (Defence)", -32.7, 151.2));
        list.add(new WeatherLocation("IDN60801", "94775", "Tocal", -32.6, 151.6));
        list.add(new WeatherLocation("IDN60801", "94776", "Williamtown", -32.8, 151.8));

        // Armidale, Glen Innes and Inverell have first values of -30.5, -29.7 and -29.8. The entry
        // that closes this run lies further north at -28.6.
        list.add(new WeatherLocation("IDN60801", "95773", "Armidale Airport", -30.5, 151.6));
        list.add(new WeatherLocation("IDN60801", "94588", "Glen Innes Airport", -29.7, 151.7));
        list.add(new WeatherLocation("IDN60801", "94541", "Inverell RS", -29.8, 151.1));
        // Applethorpe, code 94553, also appears in the Queensland block with identical doubles
        // -28.6, 152.0. It is one of several stations listed under two different first arguments.
        list.add(new WeatherLocation("IDN60801", "94553", "Applethorpe", -28.6, 152.0));

        // This run is alphabetical from Badgerys Creek to Terrey Hills. Many of its first values
        // are -33.9, so entries here are told apart mainly by the second value: 150.7, 150.9,
        // 151.0, 151.1 and 151.2 among them.
        list.add(new WeatherLocation("IDN60801", "94752", "Badgerys Creek", -33.9, 150.7));
        list.add(new WeatherLocation("IDN60801", "94765", "Bankstown", -33.9, 151.0));
        list.add(new WeatherLocation("IDN60801", "94755", "Camden", -34.0, 150.7));
        list.add(new WeatherLocation("IDN60801", "94757", "Campbelltown", -34.1, 150.8));
        list.add(new WeatherLocation("IDN60801", "94766", "Canterbury", -33.9, 151.1));
        list.add(new WeatherLocation("IDN60801", "95761", "Holsworthy", -34.0, 150.9));
        // Two names start with Holsworthy but have separate codes, 95761 and 95684, and first
        // values of -34.0 and -34.1. A prefix or contains match on the name would return both.
        list.add(new WeatherLocation("IDN60801", "95684", "Holsworthy (Defence)", -34.1, 150.9));
        list.add(new WeatherLocation("IDN60801", "94760", "Horsley Park", -33.9, 150.9));
        list.add(new WeatherLocation("IDN60801", "95757", "Lucas Heights (ANSTO)", -34.1, 151.0));
        list.add(new WeatherLocation("IDN60801", "94763", "Penrith", -33.7, 150.7));
        list.add(new WeatherLocation("IDN60801", "95753", "Richmond", -33.6, 150.8));
        // Sydney Airport and the next entry carry the same pair, -33.9, 151.2. A distance
        // comparison over these doubles cannot separate them. Any search that keeps the first of
        // several equal matches would return Sydney Airport, because it is added first.
        list.add(new WeatherLocation("IDN60801", "94767", "Sydney Airport", -33.9, 151.2));
        list.add(new WeatherLocation("IDN60801", "94768", "Sydney - Observatory Hill", -33.9, 151.2));
        list.add(new WeatherLocation("IDN60801", "95766", "Sydney Harbour", -33.8, 151.3));
        list.add(new WeatherLocation("IDN60801", "95765", "Sydney Olympic Park", -33.8, 151.1));
        list.add(new WeatherLocation("IDN60801", "94759", "Terrey Hills", -33.7, 151.2));

        // From Albion Park to Port Kembla Harbour, the first values run from -34.4 to -35.1. Two
        // entries, Jervis Bay Airfield and Point Perpendicular, both sit at -35.1.
        list.add(new WeatherLocation("IDN60801", "95748", "Albion Park", -34.6, 150.8));
        list.add(new WeatherLocation("IDN60801", "94749", "Bellambi", -34.4, 150.9));
        list.add(new WeatherLocation("IDN60801", "99742", "High Range (Wanganderry)", -34.3, 150.3));
        list.add(new WeatherLocation("IDN60801", "94751", "Jervis Bay Airfield", -35.1, 150.7));
        list.add(new WeatherLocation("IDN60801", "95749", "Kiama", -34.7, 150.9));
        list.add(new WeatherLocation("IDN60801", "94746", "Moss Vale", -34.5, 150.4));
        list.add(new WeatherLocation("IDN60801", "94750", "Nowra", -34.9, 150.5));
        list.add(new WeatherLocation("IDN60801", "95940", "Point Perpendicular", -35.1, 150.8));
        list.add(new WeatherLocation("IDN60801", "95745", "Port Kembla Harbour", -34.5, 150.9));

        list.add(new WeatherLocation("IDN60801", "95931", "Bega", -36.7, 149.8));
        // Gabo Island, code 94933, is added again in the Victoria block with the same doubles
        // -37.6, 149.9. Code-only lookups find both copies.
        list.add(new WeatherLocation("IDN60801", "94933", "Gabo Island", -37.6, 149.9));
        list.add(new WeatherLocation("IDN60801", "94934", "Green Cape", -37.3, 150.1));
        list.add(new WeatherLocation("IDN60801", "95929", "Merimbula", -36.9, 149.9));
        list.add(new WeatherLocation("IDN60801", "94939", "Montague Island", -36.3, 150.2));
        list.add(new WeatherLocation("IDN60801", "95937", "Moruya Airport", -35.9, 150.1));
        list.add(new WeatherLocation("IDN60801", "94938", "Ulladulla", -35.4, 150.5));

        // Bathurst Airport and Marrangaroo (Defence) share the first value -33.4 and are separated
        // by 0.4 in the second, 149.7 against 150.1.
        list.add(new WeatherLocation("IDN60801", "94729", "Bathurst Airport", -33.4, 149.7));
        list.add(new WeatherLocation("IDN60801", "95686", "Marrangaroo (Defence)", -33.4, 150.1));
        list.add(new WeatherLocation("IDN60801", "94743", "Mount Boyce", -33.6, 150.3));
        list.add(new WeatherLocation("IDN60801", "94727", "Mudgee", -32.6, 149.6));
        list.add(new WeatherLocation("IDN60801", "94754", "Nullo Mountain", -32.7, 150.2));
        list.add(new WeatherLocation("IDN60801", "95726", "Orange Airport", -33.4, 149.1));

        list.add(new WeatherLocation("IDN60801", "94927", "Braidwood", -35.4, 149.8));
        // Canberra and Tuggeranong sit inside this block and share its first argument. There is no
        // separate ACT block, even though getStates lists ACT as its own row, whose first argument
        // matches NSW's there too.
        list.add(new WeatherLocation("IDN60801", "94926", "Canberra", -35.3, 149.2));
        list.add(new WeatherLocation("IDN60801", "95716", "Goulburn Airport", -34.8, 149.7));
        list.add(new WeatherLocation("IDN60801", "95925", "Mount Ginini", -35.5, 148.8));
        list.add(new WeatherLocation("IDN60801", "94943", "Nerriga", -35.1, 150.1));
        list.add(new WeatherLocation("IDN60801", "94925", "Tuggeranong", -35.4, 149.1));

        // Cabramurra, Perisher Valley and Thredbo Top Station have second values of 148.4, 148.4
        // and 148.3, all within 0.1 of each other.
        list.add(new WeatherLocation("IDN60801", "94929", "Bombala AWS", -37.0, 149.2));
        list.add(new WeatherLocation("IDN60801", "95916", "Cabramurra", -35.9, 148.4));
        list.add(new WeatherLocation("IDN60801", "94921", "Cooma Airport", -36.3, 149.0));
        list.add(new WeatherLocation("IDN60801", "94915", "Perisher Valley", -36.4, 148.4));
        list.add(new WeatherLocation("IDN60801", "95909", "Thredbo Top Station", -36.5, 148.3));

        // This run holds five entries, alphabetical from Gunnedah Airport to Walgett.
        list.add(new WeatherLocation("IDN60801", "95740", "Gunnedah Airport", -31.0, 150.2));
        list.add(new WeatherLocation("IDN60801", "95527", "Moree", -29.5, 149.8));
        list.add(new WeatherLocation("IDN60801", "95734", "Narrabri", -30.3, 149.8));
        list.add(new WeatherLocation("IDN60801", "95762", "Tamworth Airport", -31.1, 150.8));
        list.add(new WeatherLocation("IDN60801", "95715", "Walgett", -30.0, 148.1));

        // The run is alphabetical up to West Wyalong, then ends with Khancoban and Young out of
        // order. Code that binary-searches by name within a run would miss them.
        list.add(new WeatherLocation("IDN60801", "94793", "Brewon", -30.2, 147.5));
        list.add(new WeatherLocation("IDN60801", "95708", "Condobolin Airport", -33.1, 147.2));
        list.add(new WeatherLocation("IDN60801", "95728", "Coonabarabran Airport", -31.3, 149.3));
        list.add(new WeatherLocation("IDN60801", "95718", "Coonamble", -31.0, 148.4));
        list.add(new WeatherLocation("IDN60801", "95721", "Cowra", -33.8, 148.7));
        list.add(new WeatherLocation("IDN60801", "95719", "Dubbo", -32.2, 148.6));
        list.add(new WeatherLocation("IDN60801", "94715", "Forbes", -33.4, 147.9));
        list.add(new WeatherLocation("IDN60801", "94794", "Girilambone", -31.1, 146.9));
        list.add(new WeatherLocation("IDN60801", "95717", "Parkes Airport", -33.1, 148.2));
        list.add(new WeatherLocation("IDN60801", "95722", "Temora", -34.4, 147.5));
        list.add(new WeatherLocation("IDN60801", "95710", "Trangie", -32.0, 147.9));
        list.add(new WeatherLocation("IDN60801", "95709", "West Wyalong", -33.9, 147.2));
        list.add(new WeatherLocation("IDN60801", "94919", "Khancoban", -36.2, 148.1));
        list.add(new WeatherLocation("IDN60801", "94712", "Young", -34.2, 148.2));

        // Albury (95896), Swan Hill (94843) and Yarrawonga (94862) from this run are all added
        // again in the Victoria block with matching doubles. Each of these three codes therefore
        // occurs twice in the returned list.
        list.add(new WeatherLocation("IDN60801", "95896", "Albury", -36.1, 147.0));
        list.add(new WeatherLocation("IDN60801", "95869", "Deniliquin", -35.6, 144.9));
        list.add(new WeatherLocation("IDN60801", "95704", "Griffith", -34.2, 146.1));
        list.add(new WeatherLocation("IDN60801", "94702", "Hay Airport", -34.5, 144.8));
        list.add(new WeatherLocation("IDN60801", "94944", "Kapooka (Defence)", -35.1, 147.3));
        list.add(new WeatherLocation("IDN60801", "95706", "Narrandera Airport", -34.7, 146.5));
        // Swan Hill's second value, 143.5, is the westernmost in this run, while Albury's 147.0 is
        // the easternmost.
        list.add(new WeatherLocation("IDN60801", "94843", "Swan Hill", -35.4, 143.5));
        list.add(new WeatherLocation("IDN60801", "94910", "Wagga Wagga", -35.2, 147.5));
        list.add(new WeatherLocation("IDN60801", "95705", "Yanco", -34.6, 146.4));
        list.add(new WeatherLocation("IDN60801", "94862", "Yarrawonga", -36.0, 146.0));

        // This run spans second values from 141.5 at Broken Hill Airport to 145.9 at Mount Hope.
        list.add(new WeatherLocation("IDN60801", "94691", "Broken Hill Airport", -32.0, 141.5));
        list.add(new WeatherLocation("IDN60801", "95697", "Ivanhoe Airport", -32.9, 144.3));
        // Mildura, code 94693, reappears in the Victoria block at the same -34.2, 142.1.
        list.add(new WeatherLocation("IDN60801", "94693", "Mildura", -34.2, 142.1));
        list.add(new WeatherLocation("IDN60801", "95682", "Mount Hope", -32.8, 145.9));
        list.add(new WeatherLocation("IDN60801", "94797", "Mulurulu", -33.3, 143.4));

        // Within this run, Smithville at 141.0 has the smallest second value. Tibooburra Airport
        // at -29.4 has the first value nearest zero.
        list.add(new WeatherLocation("IDN60801", "94407", "Borrona Downs", -29.8, 143.1));
        list.add(new WeatherLocation("IDN60801", "94703", "Bourke", -30.0, 146.0));
        list.add(new WeatherLocation("IDN60801", "94711", "Cobar", -31.5, 145.8));
        // Cobar and Cobar Airport have adjacent codes, 94711 and 94710, and the identical pair
        // -31.5, 145.8. Coordinates cannot distinguish them; only the code and the name do.
        list.add(new WeatherLocation("IDN60801", "94710", "Cobar Airport", -31.5, 145.8));
        list.add(new WeatherLocation("IDN60801", "95681", "Delta", -30.1, 145.3));
        list.add(new WeatherLocation("IDN60801", "94686", "Fowlers Gap", -31.1, 141.7));
        list.add(new WeatherLocation("IDN60801", "94798", "Noona", -31.7, 144.9));
        list.add(new WeatherLocation("IDN60801", "94796", "Smithville", -30.1, 141.0));
        list.add(new WeatherLocation("IDN60801", "95485", "Tibooburra Airport", -29.4, 142.1));
        list.add(new WeatherLocation("IDN60801", "95699", "White Cliffs AWS", -30.9, 143.1));
        list.add(new WeatherLocation("IDN60801", "95695", "Wilcannia Airport", -31.5, 143.4));

        // Lord Howe Island (159.1) and Norfolk Island (167.9) sit far east of the rest of the
        // block. Norfolk's 167.9 is the largest second value in the whole list.
        list.add(new WeatherLocation("IDN60801", "94995", "Lord Howe Island", -31.5, 159.1));
        list.add(new WeatherLocation("IDN60801", "94996", "Norfolk Island", -29.0, 167.9));
        // This name is written in capitals with code 99999. The only other names starting with
        // PORTABLE are in the Queensland block, with codes 99084, 99115 and 99122 through 99125.
        list.add(new WeatherLocation("IDN60801", "99999", "PORTABLE NPWS NSW02", -33.1, 150.1));

        /* --------------------------------------------------------------- *
         *   ----  NORTHERN TERRITORY  ----   *
         * --------------------------------------------------------------- */

        list.add(new WeatherLocation("IDD60801", "94125", "Batchelor", -13.1, 131.0));
        // Northern Territory entries all pass one first argument, whose third character is D, not
        // N. getStates and getLegacyStates use the same first three characters for their NT row.
        list.add(new WeatherLocation("IDD60801", "94130", "Bradshaw", -14.9, 130.8));
        // This entry and Bradshaw-Koolendong Valley further down both begin with Bradshaw- but
        // have distinct codes, 94221 and 94222. Together with plain Bradshaw, three entries match
        // that prefix.
        list.add(new WeatherLocation("IDD60801", "94221", "Bradshaw-Angallari Valley (Defence)", -15.4, 130.6));
        list.add(new WeatherLocation("IDD60801", "99510", "Charles Point", -12.4, 130.6));
        // Darwin Airport (-12.4, 130.9) and Darwin Harbour (-12.5, 130.8) are one step apart in
        // each value. Charles Point shares Darwin Airport's first value, -12.4.
        list.add(new WeatherLocation("IDD60801", "94120", "Darwin Airport", -12.4, 130.9));
        list.add(new WeatherLocation("IDD60801", "95122", "Darwin Harbour", -12.5, 130.8));
        list.add(new WeatherLocation("IDD60801", "94128", "Douglas River", -13.8, 131.2));
        list.add(new WeatherLocation("IDD60801", "94116", "Dum In Mirrie", -12.6, 130.4));
        list.add(new WeatherLocation("IDD60801", "94161", "Kangaroo Flats (Defence)", -12.8, 130.9));
        list.add(new WeatherLocation("IDD60801", "95121", "Middle Point", -12.6, 131.3));
        // Mount Bundey North and South have codes 94162 and 94112 and first values of -12.9 and
        // -13.1. Their names differ only in the last word before the parentheses.
        list.add(new WeatherLocation("IDD60801", "94162", "Mount Bundey North (Defence)", -12.9, 131.9));
        list.add(new WeatherLocation("IDD60801", "94112", "Mount Bundey South (Defence)", -13.1, 131.8));
        list.add(new WeatherLocation("IDD60801", "94105", "Noonamah", -12.6, 131.0));
        list.add(new WeatherLocation("IDD60801", "94127", "Point Stuart", -12.2, 131.9));
        list.add(new WeatherLocation("IDD60801", "95111", "Wadeye (Port Keats)", -14.2, 129.5));

        // This is a two-entry run. Both first values, -11.4 and -11.8, are north of the previous
        // run's Charles Point at -12.4.
        list.add(new WeatherLocation("IDD60801", "94119", "Pirlangimpi", -11.4, 130.4));
        list.add(new WeatherLocation("IDD60801", "94122", "Point Fawcett", -11.8, 130.0));

        // This run is alphabetical from Cape Wessel to Warruwi. Cape Wessel and McCluer Island
        // share the first value -11.0, the most northerly in the block.
        list.add(new WeatherLocation("IDD60801", "94147", "Cape Wessel", -11.0, 136.8));
        list.add(new WeatherLocation("IDD60801", "94141", "Central Arnhem Plateau", -13.3, 133.1));
        list.add(new WeatherLocation("IDD60801", "94108", "Croker Island Airport", -11.2, 132.5));
        list.add(new WeatherLocation("IDD60801", "94150", "Gove Airport", -12.3, 136.8));
        list.add(new WeatherLocation("IDD60801", "94153", "Groote Eylandt Airport", -14.0, 136.5));
        list.add(new WeatherLocation("IDD60801", "94137", "Jabiru", -12.7, 132.9));
        list.add(new WeatherLocation("IDD60801", "95142", "Maningrida Airport", -12.1, 134.2));
        list.add(new WeatherLocation("IDD60801", "94135", "McCluer Island", -11.0, 133.0));
        list.add(new WeatherLocation("IDD60801", "94140", "Milingimbi", -12.1, 134.9));
        list.add(new WeatherLocation("IDD60801", "94109", "Murganella Airstrip", -11.5, 132.9));
        list.add(new WeatherLocation("IDD60801", "95146", "Ngayawili (Elcho Island)", -12.0, 135.6));
        list.add(new WeatherLocation("IDD60801", "94106", "Ngukurr AWS", -14.7, 134.7));
        list.add(new WeatherLocation("IDD60801", "94110", "Oenpelli Airport", -12.3, 133.0));
        list.add(new WeatherLocation("IDD60801", "94139", "Warruwi", -11.7, 133.4));

        // Borroloola, Centre Island, Daly Waters and McArthur River Mine have first values between
        // -15.7 and -16.4.
        list.add(new WeatherLocation("IDD60801", "94152", "Borroloola", -16.1, 136.3));
        list.add(new WeatherLocation("IDD60801", "94248", "Centre Island", -15.7, 136.8));
        list.add(new WeatherLocation("IDD60801", "94234", "Daly Waters", -16.3, 133.4));
        list.add(new WeatherLocation("IDD60801", "94239", "McArthur River Mine", -16.4, 136.1));

        // This run is not alphabetical: Tindal leads, and Tennant Creek at -19.6 follows entries
        // near -15 and -16. Nothing should assume names are ordered within a run.
        list.add(new WeatherLocation("IDD60801", "94131", "Tindal", -14.5, 132.4));
        list.add(new WeatherLocation("IDD60801", "94222", "Bradshaw-Koolendong Valley", -15.2, 130.1));
        list.add(new WeatherLocation("IDD60801", "94225", "Delamere", -15.7, 131.9));
        list.add(new WeatherLocation("IDD60801", "94232", "Victoria River Downs", -16.4, 131.0));
        list.add(new WeatherLocation("IDD60801", "94238", "Tennant Creek", -19.6, 134.2));

        // This run is alphabetical. Alice Springs Airport at -23.8, 133.9 sits next to Jervois,
        // Territory Grape Farm, Walungurru (Kintore) and Yulara.
        list.add(new WeatherLocation("IDD60801", "94326", "Alice Springs Airport", -23.8, 133.9));
        list.add(new WeatherLocation("IDD60801", "94327", "Jervois", -22.9, 136.1));
        list.add(new WeatherLocation("IDD60801", "94328", "Territory Grape Farm", -22.5, 133.6));
        list.add(new WeatherLocation("IDD60801", "94321", "Walungurru (Kintore)", -23.3, 129.4));
        list.add(new WeatherLocation("IDD60801", "94462", "Yulara", -25.2, 131.0));

        // Lajamanu and Rabbit Flat form a two-entry run, at -18.3 and -20.2.
        list.add(new WeatherLocation("IDD60801", "94231", "Lajamanu", -18.3, 130.6));
        list.add(new WeatherLocation("IDD60801", "95322", "Rabbit Flat", -20.2, 130.0));

        // Eight entries here are added again in the Western Australia block with the same codes,
        // names and doubles: Argyle, Giles*, Kalumburu, Kununurra Airport, Troughton Island,
        // Truscott, Warburton and Wyndham Airport. Each appears twice under different first
        // arguments.
        list.add(new WeatherLocation("IDD60801", "94217", "Argyle", -16.6, 128.5));
        // The asterisk is part of the name in both blocks, so an exact string match must include
        // it.
        list.add(new WeatherLocation("IDD60801", "94461", "Giles*", -25.0, 128.3));
        list.add(new WeatherLocation("IDD60801", "94100", "Kalumburu", -14.3, 126.6));
        list.add(new WeatherLocation("IDD60801", "94216", "Kununurra Airport", -15.8, 128.7));
        list.add(new WeatherLocation("IDD60801", "94102", "Troughton Island", -13.8, 126.1));
        list.add(new WeatherLocation("IDD60801", "95101", "Truscott", -14.1, 126.4));
        list.add(new WeatherLocation("IDD60801", "94457", "Warburton", -26.1, 126.6));
        list.add(new WeatherLocation("IDD60801", "95214", "Wyndham Airport", -15.5, 128.2));
        // Camooweal, code 94255, is added again in the Queensland block with the same -19.9,
        // 138.1.
        list.add(new WeatherLocation("IDD60801", "94255", "Camooweal", -19.9, 138.1));

        // Ernabella/Pukatja also appears in the South Australia block with code 94474 and the same
        // doubles. The slash is part of the name.
        list.add(new WeatherLocation("IDD60801", "94474", "Ernabella/Pukatja", -26.3, 132.2));

        /* --------------------------------------------------------------- *
         *                     ----  QUEENSLAND  ----                     *
         * --------------------------------------------------------------- */

        list.add(new WeatherLocation("IDQ60801", "94182", "Coconut Island", -10.1, 143.1));
        // All Queensland entries pass one first argument, with Q as its third character. Coconut
        // Island, just above at -10.1, has the first value nearest zero in the entire list, ahead
        // of Christmas Island at -10.5.
        list.add(new WeatherLocation("IDQ60801", "94183", "Coen Airport", -13.8, 143.1));
        list.add(new WeatherLocation("IDQ60801", "94174", "Horn Island", -10.6, 142.3));
        list.add(new WeatherLocation("IDQ60801", "94186", "Lockhart River", -12.8, 143.3));
        list.add(new WeatherLocation("IDQ60801", "94276", "Palmerville", -16.0, 144.1));
        list.add(new WeatherLocation("IDQ60801", "94171", "Scherger", -12.6, 142.1));
        list.add(new WeatherLocation("IDQ60801", "94181", "Thursday Island", -10.6, 142.2));
        list.add(new WeatherLocation("IDQ60801", "94170", "Weipa", -12.7, 141.9));
        // Burketown Airport, Kowanyama and Mornington Island Airport follow the alphabetical run
        // above without restarting the order.
        list.add(new WeatherLocation("IDQ60801", "94260", "Burketown Airport", -17.7, 139.5));
        list.add(new WeatherLocation("IDQ60801", "94268", "Kowanyama", -15.5, 141.7));
        list.add(new WeatherLocation("IDQ60801", "94254", "Mornington Island Airport", -16.7, 139.2));

        // Normanton stands alone as a one-entry run, at -17.7, 141.1.
        list.add(new WeatherLocation("IDQ60801", "94266", "Normanton", -17.7, 141.1));

        // This run's second values range from 138.7 at Century Mine to 144.2 at Hughenden.
        list.add(new WeatherLocation("IDQ60801", "94261", "Century Mine", -18.8, 138.7));
        list.add(new WeatherLocation("IDQ60801", "94274", "Georgetown Airport", -18.3, 143.5));
        list.add(new WeatherLocation("IDQ60801", "94343", "Hughenden", -20.8, 144.2));
        // This Richmond, code 94341, shares its name with the NSW entry coded 95753. The doubles
        // are far apart, -20.7, 143.1 against -33.6, 150.8, so a name-only lookup returns two
        // unrelated places.
        list.add(new WeatherLocation("IDQ60801", "94341", "Richmond", -20.7, 143.1));

        list.add(new WeatherLocation("IDQ60801", "94287", "Cairns", -16.9, 145.7));
        // Cairns and Cairns Racecourse share -16.9, 145.7 and have consecutive codes, 94287 and
        // 94288. As with Sydney, distance alone cannot tell them apart.
        list.add(new WeatherLocation("IDQ60801", "94288", "Cairns Racecourse", -16.9, 145.7));
        list.add(new WeatherLocation("IDQ60801", "94188", "Cape Flattery", -15.0, 145.3));
        list.add(new WeatherLocation("IDQ60801", "95283", "Cooktown", -15.4, 145.2));
        list.add(new WeatherLocation("IDQ60801", "99218", "Cowley Beach (Defence)", -17.7, 146.1));
        list.add(new WeatherLocation("IDQ60801", "94280", "Innisfail Aero", -17.6, 146.0));
        list.add(new WeatherLocation("IDQ60801", "94285", "Low Isles", -16.4, 145.6));
        list.add(new WeatherLocation("IDQ60801", "94295", "Lucinda", -18.5, 146.4));
        list.add(new WeatherLocation("IDQ60801", "95286", "Mareeba", -17.1, 145.4));
        list.add(new WeatherLocation("IDQ60801", "95292", "South Johnstone", -17.6, 146.0));

        // This run is alphabetical from Alva Beach to Woolshed, with Townsville at -19.2, 146.8 in
        // the middle.
        list.add(new WeatherLocation("IDQ60801", "95296", "Alva Beach", -19.5, 147.5));
        list.add(new WeatherLocation("IDQ60801", "95295", "Ayr", -19.6, 147.4));
        list.add(new WeatherLocation("IDQ60801", "94383", "Bowen Airport AWS", -20.0, 148.2));
        list.add(new WeatherLocation("IDQ60801", "94297", "Cape Ferguson", -19.3, 147.1));
        list.add(new WeatherLocation("IDQ60801", "94272", "Mount Stuart (Defence)", -19.4, 146.8));
        list.add(new WeatherLocation("IDQ60801", "94294", "Townsville", -19.2, 146.8));
        // This is one of the longest names in the block, with a dash and a parenthesis. Any
        // fixed-width display of the third argument needs to handle entries of this length.
        list.add(new WeatherLocation("IDQ60801", "94273", "Townsville - Fanning River (Defence)", -19.8, 146.5));
        list.add(new WeatherLocation("IDQ60801", "95293", "Woolshed", -19.4, 146.5));

        list.add(new WeatherLocation("IDQ60801", "94368", "Hamilton Island", -20.4, 149.0));
        // Mackay is at -21.1, 149.2. Mackay Airport and Mackay Racecourse both sit at -21.2,
        // 149.2, with codes 95367 and 94352. Mackay's own code, 94367, differs from the Airport's
        // in only its first two digits.
        list.add(new WeatherLocation("IDQ60801", "94367", "Mackay", -21.1, 149.2));
        list.add(new WeatherLocation("IDQ60801", "95367", "Mackay Airport", -21.2, 149.2));
        list.add(new WeatherLocation("IDQ60801", "94352", "Mackay Racecourse", -21.2, 149.2));
        list.add(new WeatherLocation("IDQ60801", "94372", "Middle Percy Island", -21.7, 150.3));
        list.add(new WeatherLocation("IDQ60801", "94365", "Proserpine", -20.5, 148.6));

        // This run is not fully alphabetical: Samuel Hill comes after Williamson. Gladstone and
        // Gladstone Airport differ only in the second value, 151.3 against 151.2.
        list.add(new WeatherLocation("IDQ60801", "94376", "Biloela", -24.5, 150.6));
        list.add(new WeatherLocation("IDQ60801", "94380", "Gladstone", -23.9, 151.3));
        list.add(new WeatherLocation("IDQ60801", "94381", "Gladstone Airport", -23.9, 151.2));
        list.add(new WeatherLocation("IDQ60801", "94374", "Rockhampton", -23.4, 150.5));
        list.add(new WeatherLocation("IDQ60801", "95298", "Rosslyn Bay Harbour", -23.2, 150.8));
        list.add(new WeatherLocation("IDQ60801", "95369", "St Lawrence", -22.3, 149.5));
        list.add(new WeatherLocation("IDQ60801", "95370", "Williamson", -22.5, 150.2));
        list.add(new WeatherLocation("IDQ60801", "94370", "Samuel Hill", -22.7, 150.7));
        list.add(new WeatherLocation("IDQ60801", "94373", "Yeppoon", -23.1, 150.8));

        // Blackwater Airport and Emerald share the first value -23.6, 0.6 apart in the second.
        list.add(new WeatherLocation("IDQ60801", "94398", "Blackwater Airport", -23.6, 148.8));
        list.add(new WeatherLocation("IDQ60801", "94395", "Clermont Airport", -22.8, 147.6));
        list.add(new WeatherLocation("IDQ60801", "94363", "Emerald", -23.6, 148.2));
        list.add(new WeatherLocation("IDQ60801", "94399", "Lochington", -23.9, 147.5));
        list.add(new WeatherLocation("IDQ60801", "94397", "Moranbah Airport", -22.1, 148.1));
        list.add(new WeatherLocation("IDQ60801", "94396", "Rolleston Airport", -24.5, 148.6));

        // A three-entry run: Blackall, Longreach and Winton.
        list.add(new WeatherLocation("IDQ60801", "95351", "Blackall", -24.4, 145.4));
        list.add(new WeatherLocation("IDQ60801", "94346", "Longreach", -23.4, 144.3));
        list.add(new WeatherLocation("IDQ60801", "94342", "Winton", -22.4, 143.1));

        // This Camooweal copy matches the Northern Territory entry field for field, except for the
        // first argument.
        list.add(new WeatherLocation("IDQ60801", "94255", "Camooweal", -19.9, 138.1));
        list.add(new WeatherLocation("IDQ60801", "94347", "Carters Bore", -20.9, 139.3));
        list.add(new WeatherLocation("IDQ60801", "94335", "Cloncurry", -20.7, 140.5));
        list.add(new WeatherLocation("IDQ60801", "94337", "Julia Creek", -20.7, 141.7));
        list.add(new WeatherLocation("IDQ60801", "94348", "Lake Julius", -20.1, 139.7));
        list.add(new WeatherLocation("IDQ60801", "94332", "Mount Isa", -20.7, 139.5));
        list.add(new WeatherLocation("IDQ60801", "94349", "New May Downs", -20.6, 139.3));
        list.add(new WeatherLocation("IDQ60801", "94336", "The Monument", -21.8, 139.9));
        list.add(new WeatherLocation("IDQ60801", "94338", "Trepell", -21.8, 140.9));
        list.add(new WeatherLocation("IDQ60801", "94344", "Urandangi", -21.6, 138.4));

        // In this run, Birdsville at 139.3 has the smallest second value and Thargomindah at -28.0
        // the most southerly first value.
        list.add(new WeatherLocation("IDQ60801", "95487", "Ballera", -27.4, 141.8));
        list.add(new WeatherLocation("IDQ60801", "95482", "Birdsville", -25.9, 139.3));
        list.add(new WeatherLocation("IDQ60801", "95492", "Thargomindah", -28.0, 143.8));
        list.add(new WeatherLocation("IDQ60801", "94489", "Windorah", -25.4, 142.7));

        // Charleville, Roma and St George form a short alphabetical run.
        list.add(new WeatherLocation("IDQ60801", "94510", "Charleville", -26.4, 146.3));
        list.add(new WeatherLocation("IDQ60801", "94515", "Roma", -26.5, 148.8));
        list.add(new WeatherLocation("IDQ60801", "94517", "St George", -28.0, 148.6));

        // This is the second Applethorpe entry. The first is in the NSW block with the same code,
        // 94553.
        list.add(new WeatherLocation("IDQ60801", "94553", "Applethorpe", -28.6, 152.0));
        list.add(new WeatherLocation("IDQ60801", "94542", "Dalby", -27.2, 151.3));
        list.add(new WeatherLocation("IDQ60801", "95529", "Miles", -26.7, 150.2));
        list.add(new WeatherLocation("IDQ60801", "94552", "Oakey", -27.4, 151.7));
        list.add(new WeatherLocation("IDQ60801", "95551", "Toowoomba", -27.5, 151.9));
        list.add(new WeatherLocation("IDQ60801", "94555", "Warwick", -28.2, 152.1));
        list.add(new WeatherLocation("IDQ60801", "99435", "Wellcamp Airport", -27.6, 151.8));

        // Bundaberg leads this run at -24.9, 152.3, and Tin Can Bay (Defence) closes it.
        list.add(new WeatherLocation("IDQ60801", "94387", "Bundaberg", -24.9, 152.3));
        list.add(new WeatherLocation("IDQ60801", "94584", "Double Island Point", -25.9, 153.2));
        list.add(new WeatherLocation("IDQ60801", "95543", "Gayndah", -25.6, 151.6));
        list.add(new WeatherLocation("IDQ60801", "94566", "Gympie", -26.2, 152.6));
        list.add(new WeatherLocation("IDQ60801", "95565", "Hervey Bay", -25.3, 152.9));
        list.add(new WeatherLocation("IDQ60801", "94549", "Kingaroy", -26.6, 151.8));
        list.add(new WeatherLocation("IDQ60801", "94388", "Lady Elliot Island", -24.1, 152.7));
        list.add(new WeatherLocation("IDQ60801", "94567", "Maryborough", -25.5, 152.7));
        list.add(new WeatherLocation("IDQ60801", "94420", "Tin Can Bay (Defence)", -25.9, 153.0));

        // This run is alphabetical except that Beerburrum precedes Beaudesert AWS. Brisbane
        // (-27.5, 153.0) and Brisbane Airport (-27.4, 153.1) are one step apart in each value.
        list.add(new WeatherLocation("IDQ60801", "94568", "Amberley", -27.6, 152.7));
        list.add(new WeatherLocation("IDQ60801", "94575", "Archerfield", -27.6, 153.0));
        list.add(new WeatherLocation("IDQ60801", "95566", "Beerburrum", -27.0, 153.0));
        list.add(new WeatherLocation("IDQ60801", "95575", "Beaudesert AWS", -28.0, 153.0));
        list.add(new WeatherLocation("IDQ60801", "94576", "Brisbane", -27.5, 153.0));
        list.add(new WeatherLocation("IDQ60801", "94578", "Brisbane Airport", -27.4, 153.1));
        list.add(new WeatherLocation("IDQ60801", "94418", "Canungra (Defence)", -28.0, 153.2));
        list.add(new WeatherLocation("IDQ60801", "94594", "Cape Moreton", -27.0, 153.5));
        // This is the second Coolangatta entry, paired with the one in the NSW block.
        list.add(new WeatherLocation("IDQ60801", "94592", "Coolangatta", -28.2, 153.5));
        list.add(new WeatherLocation("IDQ60801", "94562", "Gatton", -27.5, 152.3));
        list.add(new WeatherLocation("IDQ60801", "94580", "Gold Coast Seaway", -27.9, 153.4));
        list.add(new WeatherLocation("IDQ60801", "94419", "Greenbank (Defence)", -27.7, 153.0));
        list.add(new WeatherLocation("IDQ60801", "95572", "Nambour", -26.6, 152.9));
        list.add(new WeatherLocation("IDQ60801", "95591", "Redcliffe", -27.2, 153.1));
        list.add(new WeatherLocation("IDQ60801", "94561", "Redland (Alexandra Hills)", -27.5, 153.2));
        list.add(new WeatherLocation("IDQ60801", "94569", "Sunshine Coast Airport", -26.6, 153.1));
        list.add(new WeatherLocation("IDQ60801", "94570", "Tewantin", -26.4, 153.0));

        // Offshore stations: Cato Island's 155.5 is the largest second value in this block. Holmes
        // Reef and Willis Island have first values of -16.5 and -16.3.
        list.add(new WeatherLocation("IDQ60801", "94394", "Cato Island", -23.3, 155.5));
        list.add(new WeatherLocation("IDQ60801", "94371", "Creal Reef", -20.5, 150.4));
        list.add(new WeatherLocation("IDQ60801", "94290", "Flinders Reef", -17.7, 148.4));
        list.add(new WeatherLocation("IDQ60801", "94379", "Gannett Cay", -22.0, 152.5));
        list.add(new WeatherLocation("IDQ60801", "94289", "Holmes Reef", -16.5, 147.9));
        list.add(new WeatherLocation("IDQ60801", "94298", "Marion Reef", -19.1, 152.4));
        list.add(new WeatherLocation("IDQ60801", "94299", "Willis Island", -16.3, 150.0));

        // Each of these names begins with PORTABLE in capitals. Their codes, 99084, 99115 and
        // 99122 to 99125, are all in the 99 range used by several other entries.
        list.add(new WeatherLocation("IDQ60801", "99084", "PORTABLE QFRC SER", -27.1, 152.5));
        list.add(new WeatherLocation("IDQ60801", "99115", "PORTABLE QFRG NR", -19.2, 146.5));
        list.add(new WeatherLocation("IDQ60801", "99122", "PORTABLE QFRI (Inglewood)", -28.4, 151.1));
        list.add(new WeatherLocation("IDQ60801", "99123", "PORTABLE QFRJ (North Tamborine)", -27.9, 153.2));
        list.add(new WeatherLocation("IDQ60801", "99124", "PORTABLE QFRK (Ravenshoe)", -17.6, 145.5));
        list.add(new WeatherLocation("IDQ60801", "99125", "PORTABLE QFRL (Mt Fox)", -18.8, 145.8));

        /* --------------------------------------------------------------- *
         *                     ----  SOUTH AUSTRALIA  ----                 *
         * --------------------------------------------------------------- */

        list.add(new WeatherLocation("IDS60801", "94648", "Adelaide (West Terrace /  ngayirdapira)", -34.9, 138.6));
        // Kent Town shares -34.9, 138.6 with the West Terrace entry just above it. The two are
        // told apart only by code, 94675 against 94648, and by name.
        list.add(new WeatherLocation("IDS60801", "94675", "Adelaide (Kent Town)", -34.9, 138.6));
        list.add(new WeatherLocation("IDS60801", "94672", "Adelaide Airport", -35.0, 138.5));
        list.add(new WeatherLocation("IDS60801", "95676", "Edinburgh", -34.7, 138.6));
        list.add(new WeatherLocation("IDS60801", "94677", "Hindmarsh Island", -35.5, 138.8));
        list.add(new WeatherLocation("IDS60801", "94683", "Kuitpo", -35.2, 138.7));
        list.add(new WeatherLocation("IDS60801", "94678", "Mount Crawford", -34.7, 138.9));
        // Mount Lofty, Kuitpo and Mount Crawford share the 138.7 to 138.9 band of second values
        // around Adelaide.
        list.add(new WeatherLocation("IDS60801", "95678", "Mount Lofty", -35.0, 138.7));
        list.add(new WeatherLocation("IDS60801", "94808", "Noarlunga", -35.2, 138.5));
        list.add(new WeatherLocation("IDS60801", "94681", "Nuriootpa", -34.5, 139.0));
        list.add(new WeatherLocation("IDS60801", "95677", "Parafield", -34.8, 138.6));
        list.add(new WeatherLocation("IDS60801", "94811", "Parawa West", -35.6, 138.3));
        list.add(new WeatherLocation("IDS60801", "94814", "Strathalbyn", -35.3, 138.9));

        // These entries cluster between -34.0 and -35.8. Cape Borda and Cape Willoughby share
        // -35.8 and differ by 1.5 in the second value.
        list.add(new WeatherLocation("IDS60801", "95805", "Cape Borda", -35.8, 136.6));
        list.add(new WeatherLocation("IDS60801", "94822", "Cape Willoughby", -35.8, 138.1));
        list.add(new WeatherLocation("IDS60801", "94809", "Edithburgh", -35.1, 137.7));
        list.add(new WeatherLocation("IDS60801", "94685", "Kadina", -34.0, 137.7));
        list.add(new WeatherLocation("IDS60801", "95807", "Kingscote", -35.7, 137.5));
        list.add(new WeatherLocation("IDS60801", "95659", "Minlaton Airport", -34.7, 137.5));
        list.add(new WeatherLocation("IDS60801", "94807", "Parndana", -35.8, 137.2));
        list.add(new WeatherLocation("IDS60801", "95806", "Stenhouse Bay", -35.3, 136.9));

        // This run spans first values from -36.1 at Keith West to -37.7 at Mount Gambier.
        list.add(new WeatherLocation("IDS60801", "94813", "Cape Jaffa", -37.0, 139.7));
        list.add(new WeatherLocation("IDS60801", "94817", "Coonawarra", -37.3, 140.8));
        list.add(new WeatherLocation("IDS60801", "95815", "Keith West", -36.1, 140.3));
        list.add(new WeatherLocation("IDS60801", "94821", "Mount Gambier", -37.7, 140.8));
        list.add(new WeatherLocation("IDS60801", "94820", "Naracoorte", -37.0, 140.7));
        list.add(new WeatherLocation("IDS60801", "95823", "Padthaway", -36.7, 140.5));
        list.add(new WeatherLocation("IDS60801", "95816", "Robe Airport", -37.2, 139.8));

        // Lameroo AWS, Loxton, Pallamana and Renmark Airport form a four-entry alphabetical run.
        list.add(new WeatherLocation("IDS60801", "94690", "Lameroo AWS", -35.4, 140.5));
        list.add(new WeatherLocation("IDS60801", "94682", "Loxton", -34.4, 140.6));
        list.add(new WeatherLocation("IDS60801", "95818", "Pallamana", -35.1, 139.2));
        list.add(new WeatherLocation("IDS60801", "95687", "Renmark Airport", -34.2, 140.7));

        // Clare and Snowtown share the first value -33.8, 0.4 apart in the second.
        list.add(new WeatherLocation("IDS60801", "95667", "Clare", -33.8, 138.6));
        list.add(new WeatherLocation("IDS60801", "95666", "Port Augusta", -32.5, 137.7));
        list.add(new WeatherLocation("IDS60801", "99749", "Port Pirie Airport AWS", -33.2, 138.0));
        list.add(new WeatherLocation("IDS60801", "95671", "Roseworthy", -34.5, 138.7));
        list.add(new WeatherLocation("IDS60801", "95670", "Snowtown", -33.8, 138.2));

        // Nullarbor's 130.9 is the westernmost second value in this block.
        list.add(new WeatherLocation("IDS60801", "94653", "Ceduna", -32.1, 133.7));
        list.add(new WeatherLocation("IDS60801", "94662", "Cleve Airport", -33.7, 136.5));
        list.add(new WeatherLocation("IDS60801", "95683", "Cultana (Defence)", -32.7, 137.4));
        list.add(new WeatherLocation("IDS60801", "95663", "Cummins Airport", -34.3, 135.7));
        list.add(new WeatherLocation("IDS60801", "95662", "Minnipa RS", -32.8, 135.2));
        list.add(new WeatherLocation("IDS60801", "94804", "Neptune Island", -35.3, 136.1));
        list.add(new WeatherLocation("IDS60801", "94651", "Nullarbor", -31.4, 130.9));
        list.add(new WeatherLocation("IDS60801", "95649", "Point Avoid", -34.7, 135.3));
        list.add(new WeatherLocation("IDS60801", "95661", "Port Lincoln Airport", -34.6, 135.9));
        list.add(new WeatherLocation("IDS60801", "95664", "Whyalla", -33.1, 137.5));
        list.add(new WeatherLocation("IDS60801", "95654", "Wudinna Airport", -33.0, 135.5));

        list.add(new WeatherLocation("IDS60801", "95458", "Coober Pedy Airport", -29.0, 134.7));
        // This is the second Ernabella/Pukatja entry, paired with the Northern Territory one.
        list.add(new WeatherLocation("IDS60801", "94474", "Ernabella/Pukatja", -26.3, 132.2));
        list.add(new WeatherLocation("IDS60801", "94674", "Leigh Creek", -30.6, 138.4));
        list.add(new WeatherLocation("IDS60801", "95480", "Marree Airport", -29.7, 138.1));
        list.add(new WeatherLocation("IDS60801", "95481", "Moomba Airport", -28.1, 140.2));
        list.add(new WeatherLocation("IDS60801", "94476", "Oodnadatta", -27.6, 135.4));
        list.add(new WeatherLocation("IDS60801", "95658", "Roxby Downs", -30.5, 136.9));
        list.add(new WeatherLocation("IDS60801", "94655", "Tarcoola", -30.7, 134.6));
        list.add(new WeatherLocation("IDS60801", "94659", "Woomera", -31.2, 136.8));
        list.add(new WeatherLocation("IDS60801", "94684", "Yunta", -32.6, 139.6));

        /* ==========================================
                   TASMANIA (IDT)
           ========================================== */

        list.add(new WeatherLocation("IDT60801", "94850", "King Island Airport", -39.9, 143.9));
        // Hogan Island, code 94949, is added again in the Victoria block with the same -39.2,
        // 147.0. Unlike the other blocks, Tasmania's entries are in strictly ascending code order,
        // from 94850 through 94998 and then 95954 through 95988.
        list.add(new WeatherLocation("IDT60801", "94949", "Hogan Island", -39.2, 147.0));

        list.add(new WeatherLocation("IDT60801", "94951", "Dunalley", -42.9, 147.8));
        list.add(new WeatherLocation("IDT60801", "94953", "Smithton", -40.8, 145.1));
        list.add(new WeatherLocation("IDT60801", "94955", "Sheffield", -41.4, 146.3));
        list.add(new WeatherLocation("IDT60801", "94956", "Strahan", -42.2, 145.3));
        list.add(new WeatherLocation("IDT60801", "94957", "Ouse", -42.5, 146.7));
        list.add(new WeatherLocation("IDT60801", "94959", "Butlers Gorge", -42.3, 146.3));
        list.add(new WeatherLocation("IDT60801", "94960", "Tunnack", -42.5, 147.5));

        list.add(new WeatherLocation("IDT60801", "94962", "Maatsuyker Island", -43.7, 146.3));
        list.add(new WeatherLocation("IDT60801", "94964", "Bushy Park", -42.7, 146.9));

        // Launceston here (-41.4, 147.1) and Launceston Airport further down (-41.5, 147.2) are
        // one step apart in each value.
        list.add(new WeatherLocation("IDT60801", "94969", "Launceston", -41.4, 147.1));

        list.add(new WeatherLocation("IDT60801", "94970", "Hobart", -42.9, 147.3));
        list.add(new WeatherLocation("IDT60801", "94972", "Scottsdale", -41.2, 147.5));
        list.add(new WeatherLocation("IDT60801", "94974", "Cape Sorell", -42.2, 145.2));
        // Hobart (-42.9, 147.3) and Hobart Airport (-42.8, 147.5) are separate entries with codes
        // 94970 and 94975.
        list.add(new WeatherLocation("IDT60801", "94975", "Hobart Airport", -42.8, 147.5));

        list.add(new WeatherLocation("IDT60801", "94977", "Hartz Mountains", -43.2, 146.8));

        list.add(new WeatherLocation("IDT60801", "94980", "Flinders Island Airport", -40.1, 148.0));

        list.add(new WeatherLocation("IDT60801", "94983", "Larapuna (Eddystone Point)", -41.0, 148.3));
        list.add(new WeatherLocation("IDT60801", "94987", "Friendly Beaches", -42.0, 148.3));
        list.add(new WeatherLocation("IDT60801", "94988", "Dennes Point", -43.1, 147.4));

        // Macquarie Island's -54.5 is the most southerly first value in the list, well beyond the
        // next lowest Tasmanian value of -43.7 at Maatsuyker Island.
        list.add(new WeatherLocation("IDT60801", "94998", "Macquarie Island", -54.5, 158.9));

        list.add(new WeatherLocation("IDT60801", "95954", "Cape Grim", -40.7, 144.7));
        list.add(new WeatherLocation("IDT60801", "95956", "Luncheon Hill", -41.1, 145.2));
        list.add(new WeatherLocation("IDT60801", "95957", "Wynyard", -41.0, 145.7));
        list.add(new WeatherLocation("IDT60801", "95958", "Scotts Peak", -43.0, 146.3));
        list.add(new WeatherLocation("IDT60801", "95959", "Liawenee", -41.9, 146.7));
        list.add(new WeatherLocation("IDT60801", "95960", "Devonport Airport", -41.2, 146.4));
        list.add(new WeatherLocation("IDT60801", "95961", "Low Rocky Point", -43.0, 145.5));
        list.add(new WeatherLocation("IDT60801", "95962", "Warra", -43.1, 146.7));
        list.add(new WeatherLocation("IDT60801", "95963", "Burnie Port", -41.0, 145.9));
        list.add(new WeatherLocation("IDT60801", "95964", "Low Head", -41.1, 146.8));
        list.add(new WeatherLocation("IDT60801", "95966", "Launceston Airport", -41.5, 147.2));
        list.add(new WeatherLocation("IDT60801", "95967", "Cape Bruny AWS", -43.5, 147.1));
        list.add(new WeatherLocation("IDT60801", "95969", "Cressy", -41.7, 147.1));
        list.add(new WeatherLocation("IDT60801", "95972", "Campania", -42.7, 147.4));
        list.add(new WeatherLocation("IDT60801", "95974", "Fingal", -41.6, 148.0));
        list.add(new WeatherLocation("IDT60801", "95977", "Grove", -43.0, 147.1));
        // The name starts with a lowercase word and contains a slash. Case-sensitive sorting or
        // matching will place it apart from names starting with capitals.
        list.add(new WeatherLocation("IDT60801", "95979", "kunanyi / Mount Wellington", -42.9, 147.2));
        list.add(new WeatherLocation("IDT60801", "95981", "St Helens", -41.3, 148.3));
        list.add(new WeatherLocation("IDT60801", "95985", "Swan Island", -40.7, 148.1));
        list.add(new WeatherLocation("IDT60801", "95986", "Tasman Island", -43.2, 148.0));
        list.add(new WeatherLocation("IDT60801", "95987", "Spring Bay", -42.5, 147.9));
        list.add(new WeatherLocation("IDT60801", "95988", "Maria Island", -42.7, 148.0));

        /* ==========================================
           VICTORIA (IDV)
           ========================================== */

        list.add(new WeatherLocation("IDV60801", "94839", "Charlton", -36.3, 143.3));
        // All Victoria entries pass one first argument, with V as its third character. Mildura and
        // Swan Hill are added here again with the same codes and doubles as in the NSW block.
        list.add(new WeatherLocation("IDV60801", "94838", "Hopetoun Airport", -35.7, 142.4));
        list.add(new WeatherLocation("IDV60801", "94693", "Mildura", -34.2, 142.1));
        list.add(new WeatherLocation("IDV60801", "94843", "Swan Hill", -35.4, 143.5));
        list.add(new WeatherLocation("IDV60801", "95831", "Walpeup", -35.1, 142.0));
        list.add(new WeatherLocation("IDV60801", "95832", "Edenhope", -37.0, 141.3));
        list.add(new WeatherLocation("IDV60801", "95839", "Horsham", -36.7, 142.2));
        list.add(new WeatherLocation("IDV60801", "95827", "Kanagulk", -37.1, 141.8));
        list.add(new WeatherLocation("IDV60801", "95835", "Longerenong", -36.7, 142.3));
        list.add(new WeatherLocation("IDV60801", "94827", "Nhill Aerodrome", -36.3, 141.6));
        list.add(new WeatherLocation("IDV60801", "94836", "Stawell", -37.1, 142.7));
        list.add(new WeatherLocation("IDV60801", "94920", "Warracknabeal Airport", -36.3, 142.4));

        // This run is alphabetical from Ben Nevis to Westmere. Portland Airport and Portland
        // Harbour share -38.3 and differ by 0.1 in the second value.
        list.add(new WeatherLocation("IDV60801", "94835", "Ben Nevis", -37.2, 143.2));
        list.add(new WeatherLocation("IDV60801", "94826", "Cape Nelson", -38.4, 141.5));
        list.add(new WeatherLocation("IDV60801", "94842", "Cape Otway", -38.9, 143.5));
        list.add(new WeatherLocation("IDV60801", "95825", "Casterton", -37.6, 141.3));
        list.add(new WeatherLocation("IDV60801", "95822", "Dartmoor", -37.9, 141.3));
        list.add(new WeatherLocation("IDV60801", "94829", "Hamilton", -37.6, 142.1));
        list.add(new WeatherLocation("IDV60801", "94840", "Mortlake", -38.1, 142.8));
        list.add(new WeatherLocation("IDV60801", "95845", "Mount Gellibrand", -38.2, 143.8));
        list.add(new WeatherLocation("IDV60801", "94833", "Mount William", -37.3, 142.6));
        list.add(new WeatherLocation("IDV60801", "94830", "Port Fairy", -38.4, 142.2));
        list.add(new WeatherLocation("IDV60801", "94828", "Portland Airport", -38.3, 141.5));
        list.add(new WeatherLocation("IDV60801", "95826", "Portland Harbour", -38.3, 141.6));
        list.add(new WeatherLocation("IDV60801", "94837", "Warrnambool", -38.3, 142.5));
        list.add(new WeatherLocation("IDV60801", "95840", "Westmere", -37.7, 142.9));

        // This run is alphabetical from Aireys Inlet to Viewbank. Laverton here, code 94865 at
        // -37.9, 144.8, shares its name with a Western Australia entry coded 94449 at -28.6,
        // 122.4.
        list.add(new WeatherLocation("IDV60801", "94846", "Aireys Inlet", -38.5, 144.1));
        list.add(new WeatherLocation("IDV60801", "94854", "Avalon", -38.0, 144.5));
        list.add(new WeatherLocation("IDV60801", "94852", "Ballarat", -37.5, 143.8));
        list.add(new WeatherLocation("IDV60801", "94898", "Cerberus", -38.4, 145.2));
        list.add(new WeatherLocation("IDV60801", "94864", "Coldstream", -37.7, 145.4));
        list.add(new WeatherLocation("IDV60801", "95866", "Essendon Airport", -37.7, 144.9));
        list.add(new WeatherLocation("IDV60801", "94872", "Ferny Creek", -37.9, 145.3));
        list.add(new WeatherLocation("IDV60801", "94857", "Geelong Racecourse", -38.2, 144.4));
        list.add(new WeatherLocation("IDV60801", "94865", "Laverton", -37.9, 144.8));
        list.add(new WeatherLocation("IDV60801", "94866", "Melbourne Airport", -37.7, 144.8));
        list.add(new WeatherLocation("IDV60801", "95936", "Melbourne (Olympic Park)", -37.8, 145.0));
        list.add(new WeatherLocation("IDV60801", "94870", "Moorabbin Airport", -38.0, 145.1));
        list.add(new WeatherLocation("IDV60801", "94886", "Pound Creek", -38.6, 145.8));
        list.add(new WeatherLocation("IDV60801", "94892", "Rhyll", -38.5, 145.3));
        list.add(new WeatherLocation("IDV60801", "95867", "Scoresby", -37.9, 145.3));
        list.add(new WeatherLocation("IDV60801", "94863", "Sheoaks", -37.9, 144.1));
        list.add(new WeatherLocation("IDV60801", "95874", "Viewbank", -37.7, 145.1));

        // Bendigo leads this run. The closing Yarrawonga is the second copy of the NSW-block
        // entry.
        list.add(new WeatherLocation("IDV60801", "94855", "Bendigo", -36.7, 144.3));
        list.add(new WeatherLocation("IDV60801", "95833", "Kyabram", -36.3, 145.1));
        list.add(new WeatherLocation("IDV60801", "94874", "Mangalore", -36.9, 145.2));
        list.add(new WeatherLocation("IDV60801", "94859", "Redesdale", -37.0, 144.5));
        list.add(new WeatherLocation("IDV60801", "94875", "Shepparton", -36.4, 145.4));
        list.add(new WeatherLocation("IDV60801", "95836", "Tatura", -36.4, 145.3));
        list.add(new WeatherLocation("IDV60801", "94862", "Yarrawonga", -36.0, 146.0));

        // This is the second Albury entry, coded 95896 like the NSW one. It leads a run that is
        // alphabetical from Falls Creek to Wangaratta.
        list.add(new WeatherLocation("IDV60801", "95896", "Albury", -36.1, 147.0));
        list.add(new WeatherLocation("IDV60801", "94903", "Falls Creek", -36.9, 147.3));
        list.add(new WeatherLocation("IDV60801", "94878", "Hunters Hill", -36.2, 147.5));
        list.add(new WeatherLocation("IDV60801", "94894", "Mount Buller", -37.1, 146.4));
        list.add(new WeatherLocation("IDV60801", "94905", "Mount Hotham Airport", -37.0, 147.3));
        // Mount Hotham and Mount Hotham Airport share -37.0 and differ only in the second value,
        // 147.1 against 147.3.
        list.add(new WeatherLocation("IDV60801", "94906", "Mount Hotham", -37.0, 147.1));
        list.add(new WeatherLocation("IDV60801", "95837", "Rutherglen", -36.1, 146.5));
        list.add(new WeatherLocation("IDV60801", "94889", "Wangaratta", -36.4, 146.3));

        // Two Puckapunyal entries follow with codes 94858 and 94856. Their names differ only after
        // the hyphen or space.
        list.add(new WeatherLocation("IDV60801", "94881", "Eildon Fire Tower", -37.2, 145.8));
        list.add(new WeatherLocation("IDV60801", "94860", "Kilmore Gap", -37.4, 145.0));
        list.add(new WeatherLocation("IDV60801", "94858", "Puckapunyal-Lyon Hill (Defence)", -36.9, 145.1));
        list.add(new WeatherLocation("IDV60801", "94856", "Puckapunyal West (Defence)", -37.0, 144.9));

        list.add(new WeatherLocation("IDV60801", "95907", "East Sale Airport", -38.1, 147.1));
        // This is the second Hogan Island entry, paired with the Tasmania one.
        list.add(new WeatherLocation("IDV60801", "94949", "Hogan Island", -39.2, 147.0));
        list.add(new WeatherLocation("IDV60801", "94891", "Latrobe Valley", -38.2, 146.5));
        list.add(new WeatherLocation("IDV60801", "95901", "Mount Baw Baw", -37.8, 146.3));
        list.add(new WeatherLocation("IDV60801", "95913", "Mount Moornapa", -37.7, 147.1));
        list.add(new WeatherLocation("IDV60801", "99806", "Warragul (Nilma North)", -38.1, 146.0));
        list.add(new WeatherLocation("IDV60801", "94893", "Wilsons Promontory", -39.1, 146.4));
        list.add(new WeatherLocation("IDV60801", "94911", "Yanakie", -38.8, 146.2));
        list.add(new WeatherLocation("IDV60801", "95890", "Yarram Airport", -38.6, 146.7));

        list.add(new WeatherLocation("IDV60801", "94912", "Bairnsdale", -37.9, 147.6));
        list.add(new WeatherLocation("IDV60801", "94914", "Combienbar", -37.3, 149.0));
        // This is the second Gabo Island entry, paired with the NSW one.
        list.add(new WeatherLocation("IDV60801", "94933", "Gabo Island", -37.6, 149.9));
        // Kingfish B's code 55039 is the only code in the list that does not begin with 9.
        // Anything that checks codes by range or first digit would treat it differently.
        list.add(new WeatherLocation("IDV60801", "55039", "Kingfish B", -38.6, 148.2));
        list.add(new WeatherLocation("IDV60801", "94935", "Mallacoota", -37.6, 149.7));
        list.add(new WeatherLocation("IDV60801", "94930", "Mount Nowa Nowa", -37.7, 148.1));
        list.add(new WeatherLocation("IDV60801", "94908", "Omeo", -37.1, 147.6));
        list.add(new WeatherLocation("IDV60801", "95918", "Orbost", -37.7, 148.5));

        /* --------------------------------------------------------------- *
         *                     ----  WESTERN AUSTRALIA  ----              *
         * --------------------------------------------------------------- */

        list.add(new WeatherLocation("IDW60801", "94210", "Adele Island", -15.5, 123.2));
        // All Western Australia entries pass one first argument, with W as its third character.
        // Argyle and the seven other entries shared with the Northern Territory block appear in
        // this run.
        list.add(new WeatherLocation("IDW60801", "94217", "Argyle", -16.6, 128.5));
        list.add(new WeatherLocation("IDW60801", "94203", "Broome", -17.9, 122.2));
        // Broome and Broome Port share the second value 122.2, 0.1 apart in the first. West
        // Roebuck further down is at -17.9, 122.3.
        list.add(new WeatherLocation("IDW60801", "95202", "Broome Port", -18.0, 122.2));
        list.add(new WeatherLocation("IDW60801", "94103", "Browse Island", -14.1, 123.5));
        list.add(new WeatherLocation("IDW60801", "94204", "Curtin", -17.6, 123.8));
        list.add(new WeatherLocation("IDW60801", "95205", "Derby", -17.4, 123.7));
        list.add(new WeatherLocation("IDW60801", "94206", "Fitzroy Crossing", -18.2, 125.6));
        list.add(new WeatherLocation("IDW60801", "94212", "Halls Creek", -18.2, 127.7));
        list.add(new WeatherLocation("IDW60801", "94100", "Kalumburu", -14.3, 126.6));
        list.add(new WeatherLocation("IDW60801", "94216", "Kununurra Airport", -15.8, 128.7));
        list.add(new WeatherLocation("IDW60801", "99206", "Lombadina", -16.5, 122.9));
        list.add(new WeatherLocation("IDW60801", "94200", "Mandora", -19.7, 120.8));
        list.add(new WeatherLocation("IDW60801", "94207", "Rowley Shoals", -17.5, 119.0));
        list.add(new WeatherLocation("IDW60801", "94102", "Troughton Island", -13.8, 126.1));
        list.add(new WeatherLocation("IDW60801", "95101", "Truscott", -14.1, 126.4));
        list.add(new WeatherLocation("IDW60801", "95204", "West Roebuck", -17.9, 122.3));
        list.add(new WeatherLocation("IDW60801", "95214", "Wyndham Airport", -15.5, 128.2));
        list.add(new WeatherLocation("IDW60801", "95208", "Yampi Sound (Defence)", -16.8, 124.0));

        // This run is alphabetical from Barimunya to Varanus Island. Its first values stay between
        // -20.4 and -23.4.
        list.add(new WeatherLocation("IDW60801", "99313", "Barimunya", -22.7, 119.2));
        list.add(new WeatherLocation("IDW60801", "95304", "Barrow Island", -20.9, 115.4));
        list.add(new WeatherLocation("IDW60801", "99737", "Christmas Creek", -22.4, 119.6));
        list.add(new WeatherLocation("IDW60801", "99312", "Coondewanna", -23.0, 118.8));
        list.add(new WeatherLocation("IDW60801", "99736", "Fortescue Dave Forrest", -22.3, 119.4));
        list.add(new WeatherLocation("IDW60801", "94330", "Karijini North", -22.3, 118.4));
        list.add(new WeatherLocation("IDW60801", "95307", "Karratha", -20.7, 116.8));
        list.add(new WeatherLocation("IDW60801", "94302", "Learmonth", -22.2, 114.1));
        list.add(new WeatherLocation("IDW60801", "94307", "Legendre Island", -20.4, 116.8));
        list.add(new WeatherLocation("IDW60801", "95317", "Marble Bar", -21.2, 119.7));
        list.add(new WeatherLocation("IDW60801", "94306", "Mardie", -21.2, 116.0));
        list.add(new WeatherLocation("IDW60801", "94317", "Newman Airport", -23.4, 119.8));
        list.add(new WeatherLocation("IDW60801", "95305", "Onslow Airport", -21.7, 115.1));
        list.add(new WeatherLocation("IDW60801", "94316", "Paraburdoo", -23.2, 117.7));
        list.add(new WeatherLocation("IDW60801", "94312", "Port Hedland", -20.4, 118.6));
        list.add(new WeatherLocation("IDW60801", "94308", "Roebourne Airport", -20.8, 117.2));
        list.add(new WeatherLocation("IDW60801", "99217", "Solomon Airport", -22.3, 117.8));
        list.add(new WeatherLocation("IDW60801", "94319", "Telfer", -21.7, 122.2));
        list.add(new WeatherLocation("IDW60801", "94303", "Thevenard Island", -21.5, 115.0));
        list.add(new WeatherLocation("IDW60801", "95303", "Varanus Island", -20.7, 115.6));

        // This run is not alphabetical: after Shark Bay Airport it restarts at Kalgoorlie-Boulder,
        // and it ends with the shared Giles* and Warburton entries.
        list.add(new WeatherLocation("IDW60801", "94300", "Carnarvon", -24.9, 113.7));
        list.add(new WeatherLocation("IDW60801", "99400", "Degrussa Aerodrome", -25.6, 119.3));
        list.add(new WeatherLocation("IDW60801", "94430", "Meekatharra", -26.6, 118.5));
        list.add(new WeatherLocation("IDW60801", "94429", "Mount Magnet Airport", -28.1, 117.8));
        list.add(new WeatherLocation("IDW60801", "95402", "Shark Bay Airport", -25.9, 113.6));
        list.add(new WeatherLocation("IDW60801", "94637", "Kalgoorlie-Boulder", -30.8, 121.5));
        // This Laverton shares its name with the Victoria entry coded 94865. Only code, first
        // argument and doubles separate them.
        list.add(new WeatherLocation("IDW60801", "94449", "Laverton", -28.6, 122.4));
        list.add(new WeatherLocation("IDW60801", "95448", "Leinster", -27.8, 120.7));
        list.add(new WeatherLocation("IDW60801", "94450", "Leonora Airport", -28.9, 121.3));
        list.add(new WeatherLocation("IDW60801", "99434", "Mount Keith", -27.3, 120.6));
        list.add(new WeatherLocation("IDW60801", "95642", "Norseman Airport", -32.2, 121.8));
        list.add(new WeatherLocation("IDW60801", "95439", "Wiluna Airport", -26.6, 120.2));
        list.add(new WeatherLocation("IDW60801", "94647", "Eucla", -31.7, 128.9));
        list.add(new WeatherLocation("IDW60801", "95646", "Forrest", -30.8, 128.1));
        list.add(new WeatherLocation("IDW60801", "94644", "Red Rocks Point", -32.2, 127.5));
        list.add(new WeatherLocation("IDW60801", "94461", "Giles*", -25.0, 128.3));
        list.add(new WeatherLocation("IDW60801", "94457", "Warburton", -26.1, 126.6));

        // Christmas Island and Cocos Island have consecutive codes, 96995 and 96996. Cocos
        // Island's 96.8 is the smallest second value in the whole list.
        list.add(new WeatherLocation("IDW60801", "96995", "Christmas Island", -10.5, 105.7));
        list.add(new WeatherLocation("IDW60801", "96996", "Cocos Island", -12.2, 96.8));

        // This run runs alphabetically from Badgingarra to North Island.
        list.add(new WeatherLocation("IDW60801", "94603", "Badgingarra", -30.3, 115.5));
        list.add(new WeatherLocation("IDW60801", "94403", "Geraldton Airport", -28.8, 114.7));
        list.add(new WeatherLocation("IDW60801", "94417", "Morawa Airport", -29.2, 116.0));
        list.add(new WeatherLocation("IDW60801", "94405", "North Island", -28.3, 113.6));

        list.add(new WeatherLocation("IDW60801", "95610", "Bickley", -32.0, 116.1));
        list.add(new WeatherLocation("IDW60801", "94620", "Dwellingup", -32.7, 116.1));
        list.add(new WeatherLocation("IDW60801", "95607", "Garden Island", -32.2, 115.7));
        list.add(new WeatherLocation("IDW60801", "95612", "Gingin Airport", -31.5, 115.9));
        list.add(new WeatherLocation("IDW60801", "94615", "Gooseberry Hill", -31.9, 116.1));
        list.add(new WeatherLocation("IDW60801", "94609", "Jandakot", -32.1, 115.9));
        list.add(new WeatherLocation("IDW60801", "95609", "Lancelin (Defence)", -30.8, 115.2));
        list.add(new WeatherLocation("IDW60801", "94605", "Mandurah", -32.5, 115.7));
        list.add(new WeatherLocation("IDW60801", "94795", "Millendon (Swan Valley)", -31.8, 116.0));
        list.add(new WeatherLocation("IDW60801", "94612", "Pearce", -31.7, 116.0));
        // Perth (-31.9, 115.9) and Perth Airport (-31.9, 116.0) differ only by 0.1 in the second
        // value. Gooseberry Hill, at -31.9, 116.1, is one step further on.
        list.add(new WeatherLocation("IDW60801", "94608", "Perth", -31.9, 115.9));
        list.add(new WeatherLocation("IDW60801", "94610", "Perth Airport", -31.9, 116.0));
        list.add(new WeatherLocation("IDW60801", "94602", "Rottnest Island", -32.0, 115.5));
        list.add(new WeatherLocation("IDW60801", "94614", "Swanbourne", -32.0, 115.8));

        // This run is alphabetical from Bridgetown to Witchcliffe. Cape Leeuwin at -34.4, 115.1
        // and Cape Naturaliste at -33.5, 115.0 are near the western edge of the mainland entries.
        list.add(new WeatherLocation("IDW60801", "95632", "Bridgetown", -33.9, 116.1));
        list.add(new WeatherLocation("IDW60801", "94604", "Bunbury", -33.4, 115.6));
        list.add(new WeatherLocation("IDW60801", "95611", "Busselton Airport", -33.7, 115.4));
        list.add(new WeatherLocation("IDW60801", "94601", "Cape Leeuwin", -34.4, 115.1));
        list.add(new WeatherLocation("IDW60801", "94600", "Cape Naturaliste", -33.5, 115.0));
        list.add(new WeatherLocation("IDW60801", "95621", "Collie East", -33.4, 116.2));
        list.add(new WeatherLocation("IDW60801", "94617", "Manjimup", -34.3, 116.1));
        list.add(new WeatherLocation("IDW60801", "95617", "Shannon", -34.6, 116.3));
        list.add(new WeatherLocation("IDW60801", "95647", "Walpole North", -34.9, 116.7));
        list.add(new WeatherLocation("IDW60801", "95641", "Witchcliffe", -34.0, 115.1));

        list.add(new WeatherLocation("IDW60801", "94802", "Albany Airport", -34.9, 117.8));
        list.add(new WeatherLocation("IDW60801", "95636", "Jacup", -33.9, 119.1));
        list.add(new WeatherLocation("IDW60801", "94631", "Rocky Gully South", -34.6, 117.0));
        // Esperance, Esperance Airport and Esperance Harbour are three separate entries at -33.8,
        // -33.7 and -33.9, with second values of 121.9 or 121.8.
        list.add(new WeatherLocation("IDW60801", "94638", "Esperance", -33.8, 121.9));
        list.add(new WeatherLocation("IDW60801", "95638", "Esperance Airport", -33.7, 121.8));
        list.add(new WeatherLocation("IDW60801", "95648", "Esperance Harbour", -33.9, 121.9));
        list.add(new WeatherLocation("IDW60801", "95635", "Hopetoun North", -33.9, 120.1));
        list.add(new WeatherLocation("IDW60801", "95644", "Munglinup West", -33.6, 120.7));
        list.add(new WeatherLocation("IDW60801", "95639", "Salmon Gums RS", -33.0, 121.6));
        list.add(new WeatherLocation("IDW60801", "94641", "Katanning RS", -33.7, 117.6));
        list.add(new WeatherLocation("IDW60801", "95637", "Lake Grace", -33.1, 118.5));
        list.add(new WeatherLocation("IDW60801", "94628", "Newdegate", -33.1, 118.8));
        list.add(new WeatherLocation("IDW60801", "95640", "Wandering", -32.7, 116.7));

        // This three-entry run ends the list; Southern Cross Airport is the last entry added.
        list.add(new WeatherLocation("IDW60801", "95625", "Cunderdin Airport", -31.6, 117.2));
        list.add(new WeatherLocation("IDW60801", "95629", "Dalwallinu", -30.3, 116.7));
        list.add(new WeatherLocation("IDW60801", "95634", "Southern Cross Airport", -31.2, 119.4));

        // Returns the list that was built, still mutable; nothing keeps a reference to it after
        // the call.
        return list;
    }

    /**
     * Returns a new list of eight StateInfo rows in the order NSW, ACT, NT, QLD, SA, TAS, VIC, WA.
     * Apart from ACT, this matches the order of the station blocks. Each row's first argument
     * shares its first three characters with the first argument of the matching station block.
     */
    @NonNull
    public static List<StateInfo> getStates() {
        // A fresh list per call, so callers can sort or filter it without affecting other callers.
        List<StateInfo> list = new ArrayList<>();
        // NSW and ACT pass the same first argument here. A map keyed on that value would hold only
        // one of them: ACT, if later puts overwrite earlier ones.
        list.add(new StateInfo("IDN11020", "NSW", "New South Wales"));
        list.add(new StateInfo("IDN11020", "ACT", "Australian Capital Territory"));
        // The Northern Territory first argument is identical in this list and in getLegacyStates.
        // It is the only row whose first argument does not change between the two.
        list.add(new StateInfo("IDD10207", "NT", "Northern Territory"));
        // The second argument is the short form and the third the full name. Both are the same in
        // the two state lists for every row.
        list.add(new StateInfo("IDQ10606", "QLD", "Queensland"));
        list.add(new StateInfo("IDS11055", "SA", "South Australia"));
        list.add(new StateInfo("IDT16000", "TAS", "Tasmania"));
        list.add(new StateInfo("IDV10750", "VIC", "Victoria"));
        // Western Australia closes the list, as it closes the station blocks, so the list has
        // eight rows: seven station blocks plus ACT.
        list.add(new StateInfo("IDW13010", "WA", "Western Australia"));
        return list;
    }

    /**
     * Builds the same eight rows as getStates, in the same order and with the same short forms and
     * names. Only the first arguments differ, in seven of the eight rows. The lists can be paired
     * by index: row i has the same short form in both, so a caller can move between the two sets
     * of first arguments by position.
     */
    @NonNull
    public static List<StateInfo> getLegacyStates() {
        List<StateInfo> list = new ArrayList<>();
        // As in getStates, NSW and ACT share one first argument here, so a map keyed on it sees a
        // single row for the pair.
        list.add(new StateInfo("IDN11060", "NSW", "New South Wales"));
        list.add(new StateInfo("IDN11060", "ACT", "Australian Capital Territory"));
        // This row matches getStates exactly, so switching between the two lists leaves the NT
        // value unchanged.
        list.add(new StateInfo("IDD10207", "NT", "Northern Territory"));
        // From this row on, each first argument keeps the same first three characters as its
        // getStates counterpart but differs after them.
        list.add(new StateInfo("IDQ11295", "QLD", "Queensland"));
        list.add(new StateInfo("IDS10044", "SA", "South Australia"));
        list.add(new StateInfo("IDT16710", "TAS", "Tasmania"));
        list.add(new StateInfo("IDV10753", "VIC", "Victoria"));
        // Western Australia ends the list, so, like getStates, it returns eight rows.
        list.add(new StateInfo("IDW14199", "WA", "Western Australia"));
        return list;
    }
}
