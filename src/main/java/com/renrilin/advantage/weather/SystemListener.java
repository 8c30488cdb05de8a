/*
 * Builds a fixed, in-memory catalogue of Australian weather locations and hands it to callers
 * through one shared instance. Callers reach the class only through INSTANCE, because the
 * constructor is private, and then call getStations. getStations creates a fresh ArrayList on
 * every call and fills it with 684 WeatherLocation entries in seven blocks: NSW, NT, QLD, SA, TAS,
 * VIC and WA. Inside each block the ids rise strictly, so every id in the list is unique. Names
 * are not unique, and the state field does not always match the id prefix. The class has no
 * mutable fields and reads no outside state, so every call returns the same contents in the same
 * order.
 */
package com.renrilin.advantage.weather;

import androidx.annotation.NonNull;

import com.renrilin.advantage.weather.room.db.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Final and holding only constants, it has no per-instance state for callers to set up. Nothing
 * has to be called before getStations, and getStations reads and writes no field of the class. Two
 * threads calling it at once therefore each build and receive their own independent list.
 */
public final class SystemListener {
    /**
     * Int code 1000, public for callers that need to tell a basic list variant from an extended
     * one. getStations takes no argument, so this code does not change what it returns. Compare it
     * by value against LIST_TYPE_EXTENDED, never by position or range.
     */
    public static final int LIST_TYPE_BASIC = 1000;
    /**
     * Int code 1001, exactly one above LIST_TYPE_BASIC. The two codes are distinct, so a switch on
     * them cannot reach both branches for one value.
     */
    public static final int LIST_TYPE_EXTENDED = 1001;
    /** Initialise Singleton **/
    private SystemListener() {}

    /**
     * Created eagerly when the class is initialised. The JVM's class-initialisation rules mean
     * this single instance is built once, before any thread can read the field. The private
     * constructor blocks any other instance, so every caller shares this one. The annotation only
     * informs lint and Kotlin callers; the field is final and always assigned, so it is never
     * null.
     */
    @NonNull public static final SystemListener INSTANCE = new SystemListener();

    /** Built-in list of weather locations: state, location id, name, latitude and longitude. **/
    @NonNull public final List<WeatherLocation> getStations() {
        // A new ArrayList is allocated on every call, and the caller owns the result. Adding,
        // removing or sorting it changes nothing for later calls, which rebuild the full list from
        // the literals below. The list starts at ArrayList's default capacity and grows by
        // internal resizing as entries are added. A call allocates 684 objects plus the backing
        // arrays, so a caller that needs the list often can keep the returned list rather than
        // call again.
        final List<WeatherLocation> temp = new ArrayList<>();
        // NSW
        temp.add(new WeatherLocation("NSW", "NSW_PT001","Albion Park", -34.563800, 150.790000));
        // Ids inside a block are not consecutive: NSW_PT002 does not appear, so index 1 holds
        // NSW_PT003. Never work out an id from a list position or a position from an id; search by
        // the id string instead.
        temp.add(new WeatherLocation("NSW", "NSW_PT003","Armidale", -30.526400, 151.669700));
        // Each argument comes in the order the method's doc comment gives: state code, id, display
        // name, latitude, longitude. Latitudes here are negative because south is negative, and
        // longitudes are positive east of Greenwich. Ballina, for example, is -28.8353 and
        // 153.5585.
        temp.add(new WeatherLocation("NSW", "NSW_PT006","Ballina", -28.835300, 153.558500));
        temp.add(new WeatherLocation("NSW", "NSW_PT007","Balranald", -34.639800, 143.561000));
        temp.add(new WeatherLocation("NSW", "NSW_PT010","Barraba", -30.378100, 150.609600));
        temp.add(new WeatherLocation("NSW", "NSW_PT011","Batemans Bay", -35.723400, 150.187200));
        temp.add(new WeatherLocation("NSW", "NSW_PT012","Bathurst", -33.428900, 149.555900));
        temp.add(new WeatherLocation("NSW", "NSW_PT013","Bega", -36.672200, 149.819100));
        // The order follows the id number, not the name. Wollongong, NSW_PT014, sits between Bega
        // and Bourke because 014 falls between 013 and 017. Any screen that needs alphabetical
        // order must sort the list itself.
        temp.add(new WeatherLocation("NSW", "NSW_PT014","Wollongong", -34.369100, 150.929100));
        temp.add(new WeatherLocation("NSW", "NSW_PT017","Bourke", -30.036200, 145.952100));
        temp.add(new WeatherLocation("NSW", "NSW_PT018","Bowral", -34.486900, 150.401900));
        temp.add(new WeatherLocation("NSW", "NSW_PT019","Braidwood", -35.425300, 149.783500));
        temp.add(new WeatherLocation("NSW", "NSW_PT020","Brewarrina", -29.961400, 146.865100));
        temp.add(new WeatherLocation("NSW", "NSW_PT021","Broken Hill", -31.975900, 141.467600));
        temp.add(new WeatherLocation("NSW", "NSW_PT023","Byron Bay", -28.639900, 153.635800));
        temp.add(new WeatherLocation("NSW", "NSW_PT024","Cabramurra", -35.937100, 148.377900));
        temp.add(new WeatherLocation("NSW", "NSW_PT026","Campbelltown", -34.061500, 150.773500));
        // The state is "ACT" although the id carries the NSW_ prefix. Filtering on state "NSW"
        // drops this entry, which is index 17, while filtering on the "NSW_" id prefix keeps it.
        // The NSW block holds six such ACT entries, leaving 140 whose state is "NSW".
        temp.add(new WeatherLocation("ACT", "NSW_PT027","Canberra", -35.30880, 149.2003));
        // Latitude and longitude here are written with six decimals, but other entries use as few
        // as two. Nothing normalises them, so each coordinate keeps exactly the precision written
        // in its literal.
        temp.add(new WeatherLocation("NSW", "NSW_PT028","Canterbury", -33.905700, 151.113400));
        temp.add(new WeatherLocation("NSW", "NSW_PT030","Cessnock", -32.788600, 151.337700));
        temp.add(new WeatherLocation("NSW", "NSW_PT031","Charlotte Pass", -36.433500, 148.332700));
        temp.add(new WeatherLocation("NSW", "NSW_PT032","Cobar", -31.484000, 145.829400));
        temp.add(new WeatherLocation("NSW", "NSW_PT033","Coffs Harbour", -30.296300, 153.113500));
        temp.add(new WeatherLocation("NSW", "NSW_PT036","Cooma", -36.231800, 149.124300));
        temp.add(new WeatherLocation("NSW", "NSW_PT038","Coonabarabran", -31.271200, 149.271400));
        temp.add(new WeatherLocation("NSW", "NSW_PT041","Cootamundra", -34.629900, 148.036400));
        temp.add(new WeatherLocation("NSW", "NSW_PT042","Corowa", -35.988700, 146.357400));
        temp.add(new WeatherLocation("NSW", "NSW_PT043","Cowra", -33.845100, 148.653400));
        // Latitude is written with six decimals but longitude with four (148.2859). Code that
        // compares coordinates for equality or builds cache keys from them should round to a
        // common precision first, or two nearby entries may compare unequal in unexpected ways.
        temp.add(new WeatherLocation("NSW", "NSW_PT044","Thredbo Top Station", -36.491700, 148.2859));
        // Deniliquin and the surrounding entries keep the same shape: two-letter or three-letter
        // state, prefixed id, name, latitude, longitude. A later edit that swaps latitude and
        // longitude would still compile, since both are doubles. Watch for a value near 150 in the
        // fourth argument.
        temp.add(new WeatherLocation("NSW", "NSW_PT045","Deniliquin", -35.557500, 144.945800));
        temp.add(new WeatherLocation("NSW", "NSW_PT046","Dorrigo", -30.345800, 152.718900));
        temp.add(new WeatherLocation("NSW", "NSW_PT047","Dubbo", -32.220600, 148.575300));
        temp.add(new WeatherLocation("NSW", "NSW_PT051","Forster", -32.175500, 152.508900));
        temp.add(new WeatherLocation("NSW", "NSW_PT053","Glen Innes", -29.736800, 151.736600));
        temp.add(new WeatherLocation("NSW", "NSW_PT054","Gosford", -33.424400, 151.344000));
        temp.add(new WeatherLocation("NSW", "NSW_PT055","Goulburn", -34.749500, 149.703400));
        temp.add(new WeatherLocation("NSW", "NSW_PT058","Grafton", -29.682300, 152.927800));
        temp.add(new WeatherLocation("NSW", "NSW_PT060","Griffith", -34.248700, 146.069500));
        temp.add(new WeatherLocation("NSW", "NSW_PT062","Gundagai", -35.047900, 148.107500));
        temp.add(new WeatherLocation("NSW", "NSW_PT063","Gunnedah", -30.984100, 150.254000));
        temp.add(new WeatherLocation("NSW", "NSW_PT064","Guyra", -30.212600, 151.678700));
        temp.add(new WeatherLocation("NSW", "NSW_PT065","Hay", -34.519400, 144.854500));
        temp.add(new WeatherLocation("NSW", "NSW_PT069","Inverell", -29.779600, 151.112100));
        temp.add(new WeatherLocation("NSW", "NSW_PT070","Ivanhoe", -32.899900, 144.299500));
        temp.add(new WeatherLocation("NSW", "NSW_PT072","Katoomba", -33.712200, 150.308700));
        temp.add(new WeatherLocation("NSW", "NSW_PT073","Kempsey", -31.077000, 152.823500));
        temp.add(new WeatherLocation("NSW", "NSW_PT075","Kiama", -34.653300, 150.860900));
        // The longitude has only four decimals. A double holds this value exactly enough for
        // display, but any sub-metre distance logic would be working from coarser input than
        // entries written with six decimals.
        temp.add(new WeatherLocation("NSW", "NSW_PT076","Lake Cargelligo", -33.283300, 146.3707));
        temp.add(new WeatherLocation("NSW", "NSW_PT079","Lismore", -28.785300, 153.340900));
        temp.add(new WeatherLocation("NSW", "NSW_PT081","Lithgow", -33.476900, 150.130300));
        temp.add(new WeatherLocation("NSW", "NSW_PT082","Liverpool", -33.921400, 150.886100));
        // "Maitland" also appears in the SA block as SA_PT023. A name lookup can therefore return
        // two entries, index 51 here and index 376 in SA, so the id or the state must be used to
        // tell them apart.
        temp.add(new WeatherLocation("NSW", "NSW_PT084","Maitland", -32.742700, 151.568300));
        temp.add(new WeatherLocation("NSW", "NSW_PT086","Menindee", -32.393700, 142.417300));
        // Written with seven decimals and trailing zeros. The double value is identical to
        // -36.9077 and 149.8989, so the extra zeros change nothing at runtime.
        temp.add(new WeatherLocation("NSW", "NSW_PT087","Merimbula", -36.9077000, 149.8989000));
        temp.add(new WeatherLocation("NSW", "NSW_PT089","Moree", -29.491400, 149.845800));
        // The second "ACT" entry in the NSW block, at index 55. Its longitude literal carries six
        // decimals (148.772544) while its latitude carries four significant decimals, another case
        // of mixed precision.
        temp.add(new WeatherLocation("ACT", "NSW_PT093","Mount Ginini", -35.529300, 148.772544));
        temp.add(new WeatherLocation("NSW", "NSW_PT094","Mudgee", -32.562400, 149.616000));
        temp.add(new WeatherLocation("NSW", "NSW_PT097","Murwillumbah", -28.340800, 153.378400));
        temp.add(new WeatherLocation("NSW", "NSW_PT098","Narooma", -36.214400, 150.135800));
        temp.add(new WeatherLocation("NSW", "NSW_PT099","Narrabri", -30.315400, 149.830200));
        temp.add(new WeatherLocation("NSW", "NSW_PT100","Narrandera", -34.732500, 146.559200));
        temp.add(new WeatherLocation("NSW", "NSW_PT102","Newcastle", -32.918500, 151.798500));
        temp.add(new WeatherLocation("NSW", "NSW_PT105","Nowra", -34.946900, 150.535300));
        temp.add(new WeatherLocation("NSW", "NSW_PT107","Nyngan", -31.549500, 147.196100));
        temp.add(new WeatherLocation("NSW", "NSW_PT108","Oberon", -33.668200, 149.834800));
        temp.add(new WeatherLocation("NSW", "NSW_PT109","Orange", -33.381300, 149.126900));
        temp.add(new WeatherLocation("NSW", "NSW_PT110","Parkes", -33.143900, 148.163300));
        temp.add(new WeatherLocation("NSW", "NSW_PT111","Parramatta", -33.791700, 151.018100));
        temp.add(new WeatherLocation("NSW", "NSW_PT114","Penrith", -33.719500, 150.678300));
        temp.add(new WeatherLocation("NSW", "NSW_PT115","Perisher Valley", -36.398500,148.417900));
        temp.add(new WeatherLocation("NSW", "NSW_PT119","Port Macquarie", -31.433600, 152.865500));
        temp.add(new WeatherLocation("NSW", "NSW_PT122","Quirindi", -31.508600, 150.679200));
        // "Richmond" appears three times in the whole list: here as NSW_PT123 at index 72, as
        // QLD_PT149 at index 332 and as TAS_PT131 at index 474. A user-facing picker that shows
        // only names will show three identical labels unless it adds the state.
        temp.add(new WeatherLocation("NSW", "NSW_PT123","Richmond", -33.600400, 150.776100));
        temp.add(new WeatherLocation("NSW", "NSW_PT125","Scone", -32.033500, 150.826400));
        temp.add(new WeatherLocation("NSW", "NSW_PT127","Singleton", -32.591800, 151.174300));
        temp.add(new WeatherLocation("NSW", "NSW_PT129","Springwood", -33.698400, 150.569400));
        // Index 76 of the returned list. It follows 76 earlier NSW entries, starting from Albion
        // Park at index 0.
        temp.add(new WeatherLocation("NSW", "NSW_PT131","Sydney", -33.860700, 151.205000));
        // The literal is written without spaces after the commas and with four decimals.
        // Formatting in the source has no effect on the resulting double values.
        temp.add(new WeatherLocation("NSW", "NSW_PT132","Sydney Olympic Park",-33.8338,151.0718));
        temp.add(new WeatherLocation("NSW", "NSW_PT134","Tamworth", -31.074200, 150.836200));
        temp.add(new WeatherLocation("NSW", "NSW_PT136","Taree", -31.889600, 152.512000));
        temp.add(new WeatherLocation("NSW", "NSW_PT137","Temora", -34.429200, 147.511100));
        temp.add(new WeatherLocation("NSW", "NSW_PT138","Tenterfield", -29.047900, 152.017200));
        temp.add(new WeatherLocation("NSW", "NSW_PT139","Terrey Hills", -33.690800, 151.225300));
        temp.add(new WeatherLocation("NSW", "NSW_PT141","Tibooburra", -29.434500, 142.009800));
        // Third "ACT" entry in the NSW block, at index 84. As with Canberra, a state filter and an
        // id-prefix filter disagree on it.
        temp.add(new WeatherLocation("ACT", "NSW_PT146","Tuggeranong", -35.418600, 149.095300));
        temp.add(new WeatherLocation("NSW", "NSW_PT147","Tumbarumba", -35.778100, 148.012100));
        temp.add(new WeatherLocation("NSW", "NSW_PT148","Tweed Heads", -28.202500, 153.550200));
        temp.add(new WeatherLocation("NSW", "NSW_PT149","Ulladulla", -35.363500, 150.482700));
        temp.add(new WeatherLocation("NSW", "NSW_PT150","Wagga Wagga", -35.158300, 147.457300));
        temp.add(new WeatherLocation("NSW", "NSW_PT153","Wellington", -32.563500, 148.9503));
        temp.add(new WeatherLocation("NSW", "NSW_PT154","Wentworth", -34.106500, 141.918900));
        temp.add(new WeatherLocation("NSW", "NSW_PT155","West Wyalong", -33.938200, 147.1962));
        temp.add(new WeatherLocation("NSW", "NSW_PT157","Wilcannia", -31.563100, 143.374700));
        // Yamba and the few entries before it close a run that, from Albion Park up to here, is
        // close to alphabetical. Wollongong is the only clear exception, and the ids rise
        // throughout. After Young the ids jump to 191 and the names no longer follow the alphabet.
        temp.add(new WeatherLocation("NSW", "NSW_PT161","Yamba", -29.433300, 153.363300));
        temp.add(new WeatherLocation("NSW", "NSW_PT162","Yass", -34.842150, 148.911230));
        temp.add(new WeatherLocation("NSW", "NSW_PT163","Young", -34.249300, 148.247500));
        // The id sequence jumps from NSW_PT163 to NSW_PT191. From here on the names are not in
        // alphabetical order: Nelson Bay, Albury and Toronto follow one another. This confirms the
        // ordering key is the id number.
        temp.add(new WeatherLocation("NSW", "NSW_PT191","Nelson Bay", -32.7103, 152.1612));
        // A separate VIC entry, "Albury-Wodonga" (VIC_PT084 at index 548), has coordinates within
        // about 0.06 degrees of this one. Both stay in the list as distinct locations under
        // different ids and states, so nearest-location searches near this point may return
        // either.
        temp.add(new WeatherLocation("NSW", "NSW_PT206","Albury", -36.0652, 146.9012));
        temp.add(new WeatherLocation("NSW", "NSW_PT214","Toronto", -33.0025, 151.5794));
        temp.add(new WeatherLocation("NSW", "NSW_PT215","Wallsend", -32.9045, 151.6654));
        temp.add(new WeatherLocation("NSW", "NSW_PT216","The Entrance", -33.3531, 151.4964));
        // Latitude has only three decimals (-36.415). The value is used exactly as written;
        // nothing pads or rounds it.
        temp.add(new WeatherLocation("NSW", "NSW_PT217","Jindabyne", -36.415, 148.6180));
        temp.add(new WeatherLocation("NSW", "NSW_PT220","Raymond Terrace", -32.7683, 151.752));
        temp.add(new WeatherLocation("NSW", "NSW_PT221","Muswellbrook", -32.2650, 150.885));
        temp.add(new WeatherLocation("NSW", "NSW_PT228","Nambucca Heads", -30.6420, 152.991));
        temp.add(new WeatherLocation("NSW", "NSW_PT231","Wauchope", -31.4658, 152.730));
        temp.add(new WeatherLocation("NSW", "NSW_PT232","South West Rocks", -30.8650, 153.0850));
        temp.add(new WeatherLocation("NSW", "NSW_PT234","Eden", -37.0650, 149.9010));
        // The state is "NSW" even though the coordinates lie close to the ACT entries. The state
        // field is the literal given here, not something derived from latitude or longitude.
        temp.add(new WeatherLocation("NSW", "NSW_PT235","Queanbeyan", -35.3485, 149.2346));
        temp.add(new WeatherLocation("NSW", "NSW_PT236","Tumut", -35.3040, 148.2230));
        temp.add(new WeatherLocation("NSW", "NSW_PT237","Bondi", -33.8833, 151.2667));
        temp.add(new WeatherLocation("NSW", "NSW_PT239","Hornsby", -33.7017, 151.0958));
        temp.add(new WeatherLocation("NSW", "NSW_PT247","Walcha", -30.9818, 151.5846));
        temp.add(new WeatherLocation("NSW", "NSW_PT248","Gloucester", -31.9985, 151.9679));
        temp.add(new WeatherLocation("NSW", "NSW_PT253","Barrington Tops", -32.0235, 151.4846));
        // Fourth "ACT" entry under an NSW_ id, at index 115, written with no space between
        // latitude and longitude.
        temp.add(new WeatherLocation("ACT", "NSW_PT254","Belconnen", -35.235380,149.067690));
        temp.add(new WeatherLocation("NSW", "NSW_PT255","Blacktown", -33.770700, 150.906800));
        temp.add(new WeatherLocation("NSW", "NSW_PT256","Bombala", -36.908730, 149.239030));
        temp.add(new WeatherLocation("NSW", "NSW_PT257","Bulahdelah", -32.412400, 152.2079));
        // Latitude and longitude both carry six decimals with no space after the comma. Precision
        // and spacing vary entry by entry across the block and are not significant.
        temp.add(new WeatherLocation("NSW", "NSW_PT258","Bulli", -34.322625,150.917775));
        temp.add(new WeatherLocation("NSW", "NSW_PT259","Camden", -34.059100, 150.693700));
        temp.add(new WeatherLocation("NSW", "NSW_PT260","Condobolin", -33.088050,147.145140));
        temp.add(new WeatherLocation("NSW", "NSW_PT261","Coonamble", -30.953890,148.388810));
        temp.add(new WeatherLocation("NSW", "NSW_PT262","Cronulla", -34.0485, 151.1512));
        temp.add(new WeatherLocation("NSW", "NSW_PT263","Crookwell", -34.456800, 149.4679));
        temp.add(new WeatherLocation("NSW", "NSW_PT264","Evans Head", -29.115200, 153.4346));
        temp.add(new WeatherLocation("NSW", "NSW_PT265","Finley", -35.649040,145.577040));
        temp.add(new WeatherLocation("NSW", "NSW_PT266","Forbes", -33.384360,148.007600));
        // Fifth "ACT" entry under an NSW_ id, at index 128.
        temp.add(new WeatherLocation("ACT", "NSW_PT267","Gungahlin", -35.184730,149.137580));
        temp.add(new WeatherLocation("NSW", "NSW_PT268","Huskisson", -35.040070,150.667970));
        temp.add(new WeatherLocation("NSW", "NSW_PT269","Jenolan Caves", -33.8152, 150.0179));
        temp.add(new WeatherLocation("NSW", "NSW_PT270","Junee", -34.868190,147.582730));
        temp.add(new WeatherLocation("NSW", "NSW_PT271","Lake Mungo", -33.665200,143.001210));
        temp.add(new WeatherLocation("NSW", "NSW_PT272","Mascot", -33.931800,151.192900));
        temp.add(new WeatherLocation("NSW", "NSW_PT273","Mona Vale", -33.677100,151.302800));
        // Four-decimal coordinates again. Any code that needs a uniform grid, for example snapping
        // to a fixed cell size, has to round every entry itself rather than rely on the literals.
        temp.add(new WeatherLocation("NSW", "NSW_PT274","Monolith Valley", -35.2818,150.1846));
        temp.add(new WeatherLocation("NSW", "NSW_PT275","Narromine", -32.231210,148.240520));
        temp.add(new WeatherLocation("NSW", "NSW_PT276","Port Kembla", -34.481800,150.901200));
        temp.add(new WeatherLocation("NSW", "NSW_PT277","Selwyn", -35.898500,148.451200));
        temp.add(new WeatherLocation("NSW", "NSW_PT278","Walgett", -30.024610,148.115660));
        temp.add(new WeatherLocation("NSW", "NSW_PT279","Warialda", -29.543540,150.575420));
        temp.add(new WeatherLocation("NSW", "NSW_PT280","Wee Waa", -30.226600,149.440410));
        // Sixth and last "ACT" entry under an NSW_ id, at index 142. Counting "ACT" entries across
        // the whole list gives six, all of them in this block.
        temp.add(new WeatherLocation("ACT", "NSW_PT281","Woden Valley", -35.348440,149.084540));
        temp.add(new WeatherLocation("NSW", "NSW_PT282","Woy Woy", -33.484330,151.324710));
        temp.add(new WeatherLocation("NSW", "NSW_PT283","Wyong", -33.282730,151.425400));
        // Last NSW-block entry, index 145, with the highest NSW id, 331. The block therefore holds
        // 146 entries.
        temp.add(new WeatherLocation("NSW", "NSW_PT331","Bermagui", -36.419000,150.063560));


        // NT
        temp.add(new WeatherLocation("NT", "NT_PT001","Darwin", -12.460830, 130.841840));
        // The NT block begins with Darwin at index 146, right after the last NSW entry. Every id
        // in this block uses the NT_ prefix and its state is "NT".
        temp.add(new WeatherLocation("NT", "NT_PT002","Uluru", -25.342000, 131.035400));
        temp.add(new WeatherLocation("NT", "NT_PT003","Wangi Falls", -13.163570,130.685290));
        // Alice Springs is at index 149. "Alice Springs Airport" appears separately at index 162,
        // so a substring search for "Alice Springs" matches two entries.
        temp.add(new WeatherLocation("NT", "NT_PT004","Alice Springs", -23.699400,133.880710));
        temp.add(new WeatherLocation("NT", "NT_PT005","Jabiru", -12.671000,132.837010));
        temp.add(new WeatherLocation("NT", "NT_PT006","Katherine", -14.472800,132.261200));
        temp.add(new WeatherLocation("NT", "NT_PT007","Maningrida", -12.049597,134.225231));
        temp.add(new WeatherLocation("NT", "NT_PT008","Nhulunbuy", -12.203900,136.767000));
        temp.add(new WeatherLocation("NT", "NT_PT009","Palmerston", -12.480800, 130.984100));
        temp.add(new WeatherLocation("NT", "NT_PT010","Tennant Creek", -19.642300,134.183300));
        temp.add(new WeatherLocation("NT", "NT_PT011","Wadeye", -14.249500,129.528200));
        // Latitude with four decimals and longitude with five. Precision differs even between the
        // two values of one entry.
        temp.add(new WeatherLocation("NT", "NT_PT012","Wurrumiyanga", -11.7555,130.62399));
        temp.add(new WeatherLocation("NT", "NT_PT013","Yulara", -25.24133,130.98766));
        temp.add(new WeatherLocation("NT", "NT_PT014","Acacia Hills", -12.763000,131.151700));
        temp.add(new WeatherLocation("NT", "NT_PT015","Adelaide River", -13.237800,131.104720));
        temp.add(new WeatherLocation("NT", "NT_PT016","Ali Curung", -21.002500,134.402900));
        // A distinct entry from "Alice Springs" with its own id, NT_PT017, and coordinates about
        // 0.1 degrees apart. A prefix or contains match on the name returns both.
        temp.add(new WeatherLocation("NT", "NT_PT017","Alice Springs Airport", -23.795100,133.889000));
        temp.add(new WeatherLocation("NT", "NT_PT018","Alpurrurulam", -20.98417,137.84749));
        temp.add(new WeatherLocation("NT", "NT_PT019","Alyangula", -13.848300,136.419800));
        temp.add(new WeatherLocation("NT", "NT_PT020","Ampilatwatja", -21.65664,135.22508));
        temp.add(new WeatherLocation("NT", "NT_PT021","Angurugu", -13.974700,136.463100));
        temp.add(new WeatherLocation("NT", "NT_PT022","Arltunga", -23.463500,134.686500));
        temp.add(new WeatherLocation("NT", "NT_PT023","Avon Downs", -20.02369,137.48882));
        temp.add(new WeatherLocation("NT", "NT_PT024","Bark Hut", -12.899810,131.675900));
        temp.add(new WeatherLocation("NT", "NT_PT025","Barrow Creek", -21.531400,133.889360));
        temp.add(new WeatherLocation("NT", "NT_PT026","Barunga", -14.523630,132.866680));
        temp.add(new WeatherLocation("NT", "NT_PT027","Batchelor", -13.054500,131.025200));
        temp.add(new WeatherLocation("NT", "NT_PT028","Belyuen", -12.538720,130.700320));
        temp.add(new WeatherLocation("NT", "NT_PT029","Berrimah", -12.434690,130.923130));
        temp.add(new WeatherLocation("NT", "NT_PT030","Berry Springs", -12.721900,131.010300));
        temp.add(new WeatherLocation("NT", "NT_PT031","Beswick", -14.557200,133.115800));
        temp.add(new WeatherLocation("NT", "NT_PT032","Birany Birany", -12.817030,136.476680));
        // The ids skip from NT_PT032 to NT_PT034, one of many gaps in this block. The count of NT
        // entries, 96, is well below the highest NT id, 147.
        temp.add(new WeatherLocation("NT", "NT_PT034","Borroloola", -16.075700,136.304100));
        temp.add(new WeatherLocation("NT", "NT_PT037","Bulman", -13.671400,134.341400));
        temp.add(new WeatherLocation("NT", "NT_PT038","Burrunggui", -12.858300,132.811490));
        temp.add(new WeatherLocation("NT", "NT_PT045","Cooinda", -12.906960,132.520840));
        temp.add(new WeatherLocation("NT", "NT_PT046","Coolalinga", -12.518300,131.042010));
        temp.add(new WeatherLocation("NT", "NT_PT047","Cresswell Downs", -17.947500,135.900300));
        temp.add(new WeatherLocation("NT", "NT_PT049","Curtin Springs", -25.313900,131.757100));
        // Only two decimals for latitude (-17.42). The entry is stored with that coarse value and
        // no extra precision is made up.
        temp.add(new WeatherLocation("NT", "NT_PT050","Daguragu", -17.42,130.80499));
        temp.add(new WeatherLocation("NT", "NT_PT051","Nauiyu", -13.765410,130.711350));
        // Sits at index 187 alongside "Darwin" at index 146. The two names share a prefix but have
        // separate ids and coordinates.
        temp.add(new WeatherLocation("NT", "NT_PT052","Darwin Airport", -12.423900,130.892500));
        temp.add(new WeatherLocation("NT", "NT_PT055","Docker River", -24.873220,129.082240));
        temp.add(new WeatherLocation("NT", "NT_PT056","Dorisvale", -14.498600,131.346800));
        temp.add(new WeatherLocation("NT", "NT_PT059","Dundee Beach", -12.733400,130.383100));
        temp.add(new WeatherLocation("NT", "NT_PT063","Elliott", -17.552100,133.540700));
        temp.add(new WeatherLocation("NT", "NT_PT064","Finke", -25.582960,134.578030));
        temp.add(new WeatherLocation("NT", "NT_PT067","Florence Falls", -13.098900,130.780590));
        temp.add(new WeatherLocation("NT", "NT_PT068","Galiwinku", -12.019780,135.567810));
        temp.add(new WeatherLocation("NT", "NT_PT069","Gapuwiyak", -12.506200,135.809680));
        temp.add(new WeatherLocation("NT", "NT_PT071","Gunbalanya", -12.326300,133.058100));
        temp.add(new WeatherLocation("NT", "NT_PT072","Gunlom", -13.429200,132.416310));
        temp.add(new WeatherLocation("NT", "NT_PT074","Gunyangara", -12.216300,136.708600));
        temp.add(new WeatherLocation("NT", "NT_PT075","Hermannsburg", -23.943860,132.775270));
        temp.add(new WeatherLocation("NT", "NT_PT076","Howard Springs", -12.467200,131.062100));
        temp.add(new WeatherLocation("NT", "NT_PT077","Humpty Doo", -12.584200,131.125790));
        temp.add(new WeatherLocation("NT", "NT_PT079","Jervois", -22.949400,136.144200));
        temp.add(new WeatherLocation("NT", "NT_PT080","Jim Jim Falls", -13.270279,132.823955));
        temp.add(new WeatherLocation("NT", "NT_PT084","Kulgera", -25.842500,133.302200));
        temp.add(new WeatherLocation("NT", "NT_PT085","Lajamanu", -18.332500,130.635800));
        // The literal carries a space after the comma, like a few other entries. Spacing in the
        // source does not affect parsing or the stored values.
        temp.add(new WeatherLocation("NT", "NT_PT087","Leanyer", -12.375150, 130.899340));
        temp.add(new WeatherLocation("NT", "NT_PT090","Mataranka", -14.924350,133.067950));
        temp.add(new WeatherLocation("NT", "NT_PT095","Milikapiti", -11.42167, 130.67418));
        temp.add(new WeatherLocation("NT", "NT_PT096","Milingimbi", -12.093100,134.891900));
        temp.add(new WeatherLocation("NT", "NT_PT097","Minjilang", -11.144900,132.572010));
        temp.add(new WeatherLocation("NT", "NT_PT099","Daly Waters", -16.263600, 133.378200));
        temp.add(new WeatherLocation("NT", "NT_PT100","Newry", -16.050750,129.263080));
        temp.add(new WeatherLocation("NT", "NT_PT101","Ngayawili", -11.9971, 135.5726));
        temp.add(new WeatherLocation("NT", "NT_PT102","Ngukurr", -14.729500,134.727400));
        // Second entry whose name starts with "Nhulunbuy", next to NT_PT008. Name matching that
        // stops at the first hit returns whichever comes first, which is the NT_PT008 entry at the
        // lower index.
        temp.add(new WeatherLocation("NT", "NT_PT104","Nhulunbuy Airport", -12.274100,136.820300));
        temp.add(new WeatherLocation("NT", "NT_PT105","Nightcliff", -12.387560,130.850510));
        temp.add(new WeatherLocation("NT", "NT_PT106","Noonamah", -12.644100,131.091710));
        temp.add(new WeatherLocation("NT", "NT_PT115","Numbulwar", -14.278600,135.739000));
        temp.add(new WeatherLocation("NT", "NT_PT117","Palumpa", -14.351110,129.881620));
        temp.add(new WeatherLocation("NT", "NT_PT118","Papunya", -23.204400,131.915600));
        temp.add(new WeatherLocation("NT", "NT_PT119","Peppimenarti", -14.150300,130.076290));
        temp.add(new WeatherLocation("NT", "NT_PT120","Pine Creek", -13.824200,131.832100));
        temp.add(new WeatherLocation("NT", "NT_PT121","Pirlangimpi", -11.402200,130.421700));
        temp.add(new WeatherLocation("NT", "NT_PT124","Rabbit Flat", -20.182400,130.014800));
        temp.add(new WeatherLocation("NT", "NT_PT125","Ramingining", -12.331000,134.923800));
        temp.add(new WeatherLocation("NT", "NT_PT126","Ross River", -23.593080,134.494710));
        temp.add(new WeatherLocation("NT", "NT_PT127","Santa Teresa", -24.130700,134.373310));
        temp.add(new WeatherLocation("NT", "NT_PT128","Surprise Creek Falls", -13.406730,130.788970));
        // Coordinates written with five decimals, unlike the six used by most neighbours.
        temp.add(new WeatherLocation("NT", "NT_PT130","Ti Tree", -22.12921,133.41731));
        temp.add(new WeatherLocation("NT", "NT_PT131","Timber Creek", -15.661400,130.480800));
        temp.add(new WeatherLocation("NT", "NT_PT133","Titjikala", -24.678900,134.076000));
        temp.add(new WeatherLocation("NT", "NT_PT134","Tjaynera Falls", -13.244480,130.757900));
        temp.add(new WeatherLocation("NT", "NT_PT135","Twin Falls", -13.311543,132.782241));
        temp.add(new WeatherLocation("NT", "NT_PT136","Ubirr", -12.408720,132.960740));
        temp.add(new WeatherLocation("NT", "NT_PT138","Wagait Beach", -12.434040,130.742310));
        temp.add(new WeatherLocation("NT", "NT_PT139","Warruwi", -11.650200,133.379600));
        temp.add(new WeatherLocation("NT", "NT_PT140","Watarrka", -24.243370,131.510450));
        temp.add(new WeatherLocation("NT", "NT_PT144","Wollogorang", -17.212200,137.946200));
        // Both coordinates have only two decimals (-23.27, 129.38), the coarsest values in the NT
        // block. Distances computed from this entry can be off by up to about half a kilometre
        // from rounding alone.
        temp.add(new WeatherLocation("NT", "NT_PT145","Wulungurru", -23.27,129.38));
        temp.add(new WeatherLocation("NT", "NT_PT146","Yirrkala", -12.251715,136.894645));
        // Last NT entry, index 241. The block runs from index 146 to 241, which is 96 entries.
        temp.add(new WeatherLocation("NT", "NT_PT147","Yuendumu", -22.256200,131.801700));


        // QLD
        temp.add(new WeatherLocation("QLD", "QLD_PT001","Brisbane", -27.480800,153.038900));
        // The QLD block starts with Brisbane at index 242. Maroochydore is index 243. All QLD ids
        // use the QLD_ prefix with state "QLD".
        temp.add(new WeatherLocation("QLD", "QLD_PT002","Maroochydore", -26.656670,153.084440));
        // Latitude is written as exactly -28.000000. Trailing zeros make no difference to the
        // stored double.
        temp.add(new WeatherLocation("QLD", "QLD_PT003","Surfers Paradise", -28.000000,153.424450));
        temp.add(new WeatherLocation("QLD", "QLD_PT004","Birdsville", -25.897500,139.347200));
        temp.add(new WeatherLocation("QLD", "QLD_PT005","Bundaberg", -24.888500,152.323500));
        temp.add(new WeatherLocation("QLD", "QLD_PT006","Cairns", -16.873600,145.745800));
        temp.add(new WeatherLocation("QLD", "QLD_PT007","Charleville", -26.413900,146.255800));
        temp.add(new WeatherLocation("QLD", "QLD_PT008","Charters Towers", -20.046400,146.270800));
        temp.add(new WeatherLocation("QLD", "QLD_PT009","Emerald", -23.569400,148.175600));
        temp.add(new WeatherLocation("QLD", "QLD_PT010","Gladstone", -23.869700,151.221400));
        temp.add(new WeatherLocation("QLD", "QLD_PT011","Goondiwindi", -28.521100,150.325600));
        temp.add(new WeatherLocation("QLD", "QLD_PT012","Gympie", -26.183100,152.641400));
        temp.add(new WeatherLocation("QLD", "QLD_PT013","Hervey Bay", -25.290520,152.873760));
        temp.add(new WeatherLocation("QLD", "QLD_PT014","Ipswich", -27.614440,152.760830));
        temp.add(new WeatherLocation("QLD", "QLD_PT015","Longreach", -23.437200,144.276900));
        temp.add(new WeatherLocation("QLD", "QLD_PT016","Mackay", -21.141210,149.185810));
        // "Maryborough" here (QLD_PT017, index 258) also appears in VIC as VIC_PT041 (index 515).
        // The two are far apart, so a name-only lookup can resolve to the wrong state.
        temp.add(new WeatherLocation("QLD", "QLD_PT017","Maryborough", -25.518100,152.711100));
        temp.add(new WeatherLocation("QLD", "QLD_PT018","Mount Isa", -20.677800,139.487500));
        temp.add(new WeatherLocation("QLD", "QLD_PT019","Rockhampton", -23.375300,150.477500));
        temp.add(new WeatherLocation("QLD", "QLD_PT020","Roma", -26.544200,148.777800));
        temp.add(new WeatherLocation("QLD", "QLD_PT021","Toowoomba", -27.542500,151.913400));
        temp.add(new WeatherLocation("QLD", "QLD_PT022","Townsville", -19.248300,146.766100));
        temp.add(new WeatherLocation("QLD", "QLD_PT023","Weipa", -12.677800,141.920800));
        temp.add(new WeatherLocation("QLD", "QLD_PT024","Thursday Island", -10.565830,142.237500));
        // The id jumps from QLD_PT024 to QLD_PT030. Like the other blocks, QLD ids are sparse but
        // strictly ascending.
        temp.add(new WeatherLocation("QLD", "QLD_PT030","Atherton", -17.255000,145.480300));
        temp.add(new WeatherLocation("QLD", "QLD_PT031","Augathella", -25.794830,146.585880));
        temp.add(new WeatherLocation("QLD", "QLD_PT032","Aurukun", -13.358500,141.728070));
        temp.add(new WeatherLocation("QLD", "QLD_PT033","Ayr", -19.616900,147.375800));
        temp.add(new WeatherLocation("QLD", "QLD_PT037","Barcaldine", -23.554400,145.288300));
        temp.add(new WeatherLocation("QLD", "QLD_PT038","Beaudesert", -27.970700,152.989800));
        temp.add(new WeatherLocation("QLD", "QLD_PT039","Bedourie", -24.359700,139.471400));
        temp.add(new WeatherLocation("QLD", "QLD_PT041","Biloela", -24.400640,150.515810));
        temp.add(new WeatherLocation("QLD", "QLD_PT043","Blackwater", -23.595300,148.874600));
        temp.add(new WeatherLocation("QLD", "QLD_PT044","Bollon", -28.033600,147.480300));
        temp.add(new WeatherLocation("QLD", "QLD_PT045","Boonah", -27.991670,152.684450));
        temp.add(new WeatherLocation("QLD", "QLD_PT047","Boulia", -22.911700,139.903900));
        temp.add(new WeatherLocation("QLD", "QLD_PT048","Bowen", -20.015100,148.215200));
        // A separate entry from "Brisbane" at index 242. This one is index 279, so both match a
        // search for "Brisbane".
        temp.add(new WeatherLocation("QLD", "QLD_PT050","Brisbane Airport", -27.391700,153.129200));
        temp.add(new WeatherLocation("QLD", "QLD_PT051","Burketown", -17.748300,139.535600));
        temp.add(new WeatherLocation("QLD", "QLD_PT053","Caloundra", -26.804790,153.133830));
        temp.add(new WeatherLocation("QLD", "QLD_PT054","Camooweal", -19.922500,138.121400));
        temp.add(new WeatherLocation("QLD", "QLD_PT058","Cardwell", -18.255300,146.019700));
        temp.add(new WeatherLocation("QLD", "QLD_PT059","Carmila", -21.911760,149.410250));
        temp.add(new WeatherLocation("QLD", "QLD_PT062","Chermside", -27.383130,153.035800));
        temp.add(new WeatherLocation("QLD", "QLD_PT063","Chinchilla", -26.738420,150.628330));
        temp.add(new WeatherLocation("QLD", "QLD_PT064","Clermont", -22.823900,147.642500));
        temp.add(new WeatherLocation("QLD", "QLD_PT067","Coen", -13.807220,143.214450));
        temp.add(new WeatherLocation("QLD", "QLD_PT070","Cooktown", -15.446100,145.186100));
        temp.add(new WeatherLocation("QLD", "QLD_PT071","Coolangatta", -28.168100,153.505300));
        temp.add(new WeatherLocation("QLD", "QLD_PT072","Coomera", -27.872290,153.314680));
        temp.add(new WeatherLocation("QLD", "QLD_PT074","Croydon", -18.204400,142.244700));
        temp.add(new WeatherLocation("QLD", "QLD_PT075","Cunnamulla", -28.070600,145.680800));
        temp.add(new WeatherLocation("QLD", "QLD_PT076","Dalby", -27.160500,151.263400));
        temp.add(new WeatherLocation("QLD", "QLD_PT077","Dirranbandi", -28.583440,148.227810));
        temp.add(new WeatherLocation("QLD", "QLD_PT078","Doomadgee", -17.693890,138.748060));
        temp.add(new WeatherLocation("QLD", "QLD_PT080","Dysart", -22.585380,148.346100));
        temp.add(new WeatherLocation("QLD", "QLD_PT081","Esk", -27.238950,152.422230));
        temp.add(new WeatherLocation("QLD", "QLD_PT082","Ferny Grove", -27.402850,152.928300));
        temp.add(new WeatherLocation("QLD", "QLD_PT086","Gatton", -27.558730,152.276180));
        temp.add(new WeatherLocation("QLD", "QLD_PT087","Gayndah", -25.625800,151.609400));
        temp.add(new WeatherLocation("QLD", "QLD_PT089","Georgetown", -18.292200,143.548300));
        // "Gold Coast Seaway" is written as one name containing spaces. Names may contain spaces,
        // so splitting on whitespace would break them.
        temp.add(new WeatherLocation("QLD", "QLD_PT092","Gold Coast Seaway", -27.938900,153.428300));
        temp.add(new WeatherLocation("QLD", "QLD_PT093","Hamilton Island", -20.365800,148.953600));
        temp.add(new WeatherLocation("QLD", "QLD_PT100","Ingham", -18.649400,146.176900));
        temp.add(new WeatherLocation("QLD", "QLD_PT102","Injune", -25.842800,148.566900));
        temp.add(new WeatherLocation("QLD", "QLD_PT104","Innisfail", -17.524900,146.034500));
        temp.add(new WeatherLocation("QLD", "QLD_PT105","Isisford", -24.258900,144.440600));
        temp.add(new WeatherLocation("QLD", "QLD_PT108","Julia Creek", -20.667200,141.721400));
        temp.add(new WeatherLocation("QLD", "QLD_PT109","Kenmore", -27.515000,152.938610));
        temp.add(new WeatherLocation("QLD", "QLD_PT110","Kingaroy", -26.573700,151.839800));
        temp.add(new WeatherLocation("QLD", "QLD_PT111","Kowanyama", -15.483900,141.747500));
        temp.add(new WeatherLocation("QLD", "QLD_PT113","Laidley", -27.631460,152.393860));
        temp.add(new WeatherLocation("QLD", "QLD_PT114","Laura", -15.557640,144.446400));
        temp.add(new WeatherLocation("QLD", "QLD_PT118","Logan Central", -27.643610,153.107510));
        temp.add(new WeatherLocation("QLD", "QLD_PT122","Maleny", -26.752800,152.851900));
        temp.add(new WeatherLocation("QLD", "QLD_PT123","Manly", -27.452500,153.187230));
        temp.add(new WeatherLocation("QLD", "QLD_PT124","Mareeba", -17.067200,145.428300));
        temp.add(new WeatherLocation("QLD", "QLD_PT127","Miles", -26.656900,150.181900));
        temp.add(new WeatherLocation("QLD", "QLD_PT129","Monto", -24.864200,151.124700));
        temp.add(new WeatherLocation("QLD", "QLD_PT132","Moranbah", -21.994700,148.030800));
        temp.add(new WeatherLocation("QLD", "QLD_PT133","Mornington Island", -16.664000,139.183700));
        temp.add(new WeatherLocation("QLD", "QLD_PT134","Mount Gravatt", -27.540000,153.067780));
        temp.add(new WeatherLocation("QLD", "QLD_PT136","Nambour", -26.644200,152.938300));
        temp.add(new WeatherLocation("QLD", "QLD_PT137","Nerang", -27.984170,153.318050));
        temp.add(new WeatherLocation("QLD", "QLD_PT138","Noosa Heads", -26.398330,153.092770));
        temp.add(new WeatherLocation("QLD", "QLD_PT140","Normanton", -17.687200,141.073300));
        temp.add(new WeatherLocation("QLD", "QLD_PT142","Oxley", -27.561670,152.975560));
        temp.add(new WeatherLocation("QLD", "QLD_PT143","Palmerville", -16.000800,144.075800));
        temp.add(new WeatherLocation("QLD", "QLD_PT146","Quilpie", -26.612500,144.257800));
        temp.add(new WeatherLocation("QLD", "QLD_PT148","Redcliffe", -27.216900,153.092200));
        // Second of the three "Richmond" entries, index 332. Its coordinates (-20.7289, 143.1425)
        // differ greatly from the NSW and TAS entries of the same name.
        temp.add(new WeatherLocation("QLD", "QLD_PT149","Richmond", -20.728900,143.142500));
        temp.add(new WeatherLocation("QLD", "QLD_PT151","Robina", -28.070840,153.395000));
        temp.add(new WeatherLocation("QLD", "QLD_PT152","Rolleston", -24.461900,148.626100));
        temp.add(new WeatherLocation("QLD", "QLD_PT161","Springsure", -24.122200,148.086700));
        temp.add(new WeatherLocation("QLD", "QLD_PT162","St George", -28.048900,148.594200));
        temp.add(new WeatherLocation("QLD", "QLD_PT164","Stanthorpe", -28.661700,151.933900));
        temp.add(new WeatherLocation("QLD", "QLD_PT166","Surat", -27.159000,149.070300));
        temp.add(new WeatherLocation("QLD", "QLD_PT168","Tambo", -24.881900,146.256400));
        temp.add(new WeatherLocation("QLD", "QLD_PT169","Taroom", -25.640800,149.795800));
        temp.add(new WeatherLocation("QLD", "QLD_PT173","Thargomindah", -27.986700,143.815000));
        temp.add(new WeatherLocation("QLD", "QLD_PT177","Urandangi", -21.611900,138.313600));
        temp.add(new WeatherLocation("QLD", "QLD_PT179","Warwick", -28.219010,152.034380));
        // The id jumps from QLD_PT179 to QLD_PT219. The gap changes nothing about the stored data;
        // it only shows the id numbers are not dense.
        temp.add(new WeatherLocation("QLD", "QLD_PT219","Windorah", -25.422800,142.656400));
        temp.add(new WeatherLocation("QLD", "QLD_PT220","Winton", -22.381850,143.042400));
        temp.add(new WeatherLocation("QLD", "QLD_PT222","Yeppoon", -23.136400,150.750600));
        temp.add(new WeatherLocation("QLD", "QLD_PT226","Blackall", -24.423270,145.463030));
        temp.add(new WeatherLocation("QLD", "QLD_PT227","Caboolture", -27.085070,152.951340));
        temp.add(new WeatherLocation("QLD", "QLD_PT229","Cloncurry", -20.704600,140.505360));
        temp.add(new WeatherLocation("QLD", "QLD_PT232","Hughenden", -20.843890,144.198610));
        temp.add(new WeatherLocation("QLD", "QLD_PT233","Lockhart River", -12.787230,143.343540));
        temp.add(new WeatherLocation("QLD", "QLD_PT234","Oakey", -27.433970,151.721070));
        temp.add(new WeatherLocation("QLD", "QLD_PT235","Proserpine", -20.401670,148.580830));
        // Last QLD entry, index 354, written with seven decimals. The QLD block covers indices 242
        // to 354, which is 113 entries.
        temp.add(new WeatherLocation("QLD", "QLD_PT254","Port Douglas", -16.4868070,145.4635360));


        // SA
        temp.add(new WeatherLocation("SA", "SA_PT001","Adelaide", -34.928660,138.598600));
        // The SA block begins with Adelaide at index 355. Waikerie here is index 356.
        temp.add(new WeatherLocation("SA", "SA_PT002","Waikerie", -34.182415,139.983808));
        temp.add(new WeatherLocation("SA", "SA_PT003","Stirling", -34.993830,138.736820));
        temp.add(new WeatherLocation("SA", "SA_PT004","Jamestown", -33.204838,138.604394));
        temp.add(new WeatherLocation("SA", "SA_PT005","Ceduna", -32.129700,133.697600));
        temp.add(new WeatherLocation("SA", "SA_PT006","Clare", -33.822600,138.593300));
        temp.add(new WeatherLocation("SA", "SA_PT007","Cleve", -33.701100,136.493700));
        temp.add(new WeatherLocation("SA", "SA_PT008","Coffin Bay", -34.622978,135.471054));
        temp.add(new WeatherLocation("SA", "SA_PT009","Coober Pedy", -29.034700,134.722200));
        temp.add(new WeatherLocation("SA", "SA_PT010","Coonawarra", -37.290600,140.825400));
        temp.add(new WeatherLocation("SA", "SA_PT011","Cummins", -34.252400,135.713500));
        temp.add(new WeatherLocation("SA", "SA_PT012","Oak Valley", -29.389783,130.742928));
        temp.add(new WeatherLocation("SA", "SA_PT013","Elizabeth", -34.716000,138.672000));
        temp.add(new WeatherLocation("SA", "SA_PT014","Edithburgh", -35.112100,137.739500));
        temp.add(new WeatherLocation("SA", "SA_PT015","Parawa", -35.569500,138.286400));
        temp.add(new WeatherLocation("SA", "SA_PT016","Kadina", -33.970300,137.662800));
        temp.add(new WeatherLocation("SA", "SA_PT017","Keith", -36.098000,140.355600));
        // Six decimals for latitude and five for longitude. The id skips SA_PT018.
        temp.add(new WeatherLocation("SA", "SA_PT019","Orroroo", -32.733798,138.61384));
        temp.add(new WeatherLocation("SA", "SA_PT020","Lameroo", -35.377800,140.537800));
        temp.add(new WeatherLocation("SA", "SA_PT021","Leigh Creek", -30.596300,138.421900));
        temp.add(new WeatherLocation("SA", "SA_PT022","Bordertown", -36.310810,140.773060));
        // The SA "Maitland" (SA_PT023, index 376). The NSW entry with the same name is NSW_PT084
        // at index 51.
        temp.add(new WeatherLocation("SA", "SA_PT023","Maitland", -34.374500,137.673300));
        temp.add(new WeatherLocation("SA", "SA_PT024","Marree", -29.647699,138.06485));
        temp.add(new WeatherLocation("SA", "SA_PT025","Minlaton", -34.748000,137.527600));
        temp.add(new WeatherLocation("SA", "SA_PT026","Parndana", -35.790200,137.262800));
        temp.add(new WeatherLocation("SA", "SA_PT027","Moomba", -28.099700,140.195600));
        // "Mount Barker" also appears in WA as WA_PT047 at index 614. Only the state or id tells
        // the two apart.
        temp.add(new WeatherLocation("SA", "SA_PT028","Mount Barker", -35.063900,138.850900));
        temp.add(new WeatherLocation("SA", "SA_PT030","Mount Gambier", -37.824100,140.780000));
        temp.add(new WeatherLocation("SA", "SA_PT033","Murray Bridge", -35.123400,139.259200));
        temp.add(new WeatherLocation("SA", "SA_PT034","Naracoorte", -36.981300,140.727000));
        temp.add(new WeatherLocation("SA", "SA_PT035","Noarlunga", -35.158600,138.505700));
        temp.add(new WeatherLocation("SA", "SA_PT036","Nullarbor", -31.449200,130.897600));
        temp.add(new WeatherLocation("SA", "SA_PT037","Nuriootpa", -34.476100,139.005600));
        temp.add(new WeatherLocation("SA", "SA_PT038","Oodnadatta", -27.555300,135.445600));
        temp.add(new WeatherLocation("SA", "SA_PT041","Port Augusta", -32.509100,137.714400));
        temp.add(new WeatherLocation("SA", "SA_PT043","Port Pirie", -33.191760,138.017460));
        // The name contains a slash ("Pukatja/Ernabella"). Code that uses names as file paths, URL
        // segments or delimiter-split keys must escape it.
        temp.add(new WeatherLocation("SA", "SA_PT044","Pukatja/Ernabella", -26.263500,132.177100));
        temp.add(new WeatherLocation("SA", "SA_PT045","Renmark", -34.198300,140.676600));
        temp.add(new WeatherLocation("SA", "SA_PT046","Robe", -37.162800,139.756000));
        temp.add(new WeatherLocation("SA", "SA_PT047","Roseworthy", -34.510600,138.676300));
        temp.add(new WeatherLocation("SA", "SA_PT048","Roxby Downs", -30.482900,136.877200));
        temp.add(new WeatherLocation("SA", "SA_PT050","Snowtown", -33.767600,138.218200));
        temp.add(new WeatherLocation("SA", "SA_PT051","Stenhouse Bay", -35.279500,136.939200));
        temp.add(new WeatherLocation("SA", "SA_PT052","Strathalbyn", -35.283600,138.893400));
        temp.add(new WeatherLocation("SA", "SA_PT053","Tarcoola", -30.705100,134.578600));
        temp.add(new WeatherLocation("SA", "SA_PT054","Victor Harbor", -35.554400,138.599700));
        temp.add(new WeatherLocation("SA", "SA_PT055","Whyalla", -33.054000,137.520600));
        temp.add(new WeatherLocation("SA", "SA_PT056","Woomera", -31.155800,136.805400));
        temp.add(new WeatherLocation("SA", "SA_PT057","Wudinna", -33.043000,135.451900));
        temp.add(new WeatherLocation("SA", "SA_PT058","Yunta", -32.570700,139.564500));
        temp.add(new WeatherLocation("SA", "SA_PT063","Elliston", -33.650100,134.888000));
        temp.add(new WeatherLocation("SA", "SA_PT067","Hawker", -31.884600,138.435000));
        temp.add(new WeatherLocation("SA", "SA_PT068","Karoonda", -35.090000,139.897200));
        temp.add(new WeatherLocation("SA", "SA_PT069","Kimba", -33.141400,136.412500));
        temp.add(new WeatherLocation("SA", "SA_PT072","Marla", -27.300200,133.620100));
        temp.add(new WeatherLocation("SA", "SA_PT074","Meningie", -35.690200,139.337500));
        temp.add(new WeatherLocation("SA", "SA_PT095","Kingscote", -35.654500,137.637000));
        temp.add(new WeatherLocation("SA", "SA_PT105","Port Lincoln", -34.728200,135.857100));
        // Last SA entry, index 413. The SA block covers indices 355 to 413, which is 59 entries.
        temp.add(new WeatherLocation("SA", "SA_PT121","Glenelg", -34.980800,138.515000));


        // TAS
        temp.add(new WeatherLocation("TAS", "TAS_PT001","Bicheno", -41.873900,148.303600));
        // The TAS block starts with Bicheno at index 414. Bridport here is index 415. All
        // latitudes in this block are south of -39.9.
        temp.add(new WeatherLocation("TAS", "TAS_PT002","Bridport", -41.002500,147.386900));
        // Coordinates such as -41.049999 and 145.899994 are kept exactly as written, with no
        // rounding to a shorter form.
        temp.add(new WeatherLocation("TAS", "TAS_PT004","Burnie", -41.049999,145.899994));
        temp.add(new WeatherLocation("TAS", "TAS_PT006","Campania", -42.686700,147.425800));
        temp.add(new WeatherLocation("TAS", "TAS_PT010","Cradle Valley", -41.583600,145.935800));
        temp.add(new WeatherLocation("TAS", "TAS_PT011","Cressy", -41.725600,147.079400));
        temp.add(new WeatherLocation("TAS", "TAS_PT012","Devonport", -41.178043, 146.35869));
        temp.add(new WeatherLocation("TAS", "TAS_PT013","Dover", -43.316700,147.007500));
        temp.add(new WeatherLocation("TAS", "TAS_PT015","Fingal", -41.642800,147.966400));
        temp.add(new WeatherLocation("TAS", "TAS_PT016","Whitemark", -40.120000,148.016000));
        temp.add(new WeatherLocation("TAS", "TAS_PT018","Geeveston", -43.163900,146.917200));
        temp.add(new WeatherLocation("TAS", "TAS_PT021","Hobart", -42.889700,147.327800));
        // Currie, at -39.930813, is the northernmost-latitude TAS entry shown here. This matters
        // if a bounding box is derived from the block's minimum and maximum latitude.
        temp.add(new WeatherLocation("TAS", "TAS_PT023","Currie", -39.930813,143.853374));
        temp.add(new WeatherLocation("TAS", "TAS_PT025","Lake St Clair", -42.117800,146.177200));
        temp.add(new WeatherLocation("TAS", "TAS_PT026","Launceston", -41.441855,147.144965));
        temp.add(new WeatherLocation("TAS", "TAS_PT028","Liawenee", -41.900000,146.666900));
        temp.add(new WeatherLocation("TAS", "TAS_PT033","Maria Island", -42.662100,148.017900));
        temp.add(new WeatherLocation("TAS", "TAS_PT034","Marrawah", -40.908900,144.709400));
        temp.add(new WeatherLocation("TAS", "TAS_PT035","Maydena", -42.756700,146.623900));
        // Another name with a slash ("Kunanyi/Mount Wellington"). Treat names as opaque display
        // strings.
        temp.add(new WeatherLocation("TAS", "TAS_PT039","Kunanyi/Mount Wellington", -42.896700,147.235000));
        temp.add(new WeatherLocation("TAS", "TAS_PT040","Orford", -42.551900,147.875300));
        temp.add(new WeatherLocation("TAS", "TAS_PT041","Ouse", -42.484200,146.710600));
        temp.add(new WeatherLocation("TAS", "TAS_PT042","Port Arthur", -43.135600,147.853100));
        temp.add(new WeatherLocation("TAS", "TAS_PT044","Queenstown", -42.080002,145.550003));
        temp.add(new WeatherLocation("TAS", "TAS_PT045","Ross", -42.025000,147.495300));
        temp.add(new WeatherLocation("TAS", "TAS_PT048","Scottsdale", -41.163384, 147.510289));
        temp.add(new WeatherLocation("TAS", "TAS_PT049","Sheffield", -41.388600,146.321900));
        temp.add(new WeatherLocation("TAS", "TAS_PT050","Smithton", -40.843814,145.119973));
        temp.add(new WeatherLocation("TAS", "TAS_PT051","St Helens", -41.338100,148.279200));
        temp.add(new WeatherLocation("TAS", "TAS_PT052","Strahan", -42.155000,145.290800));
        temp.add(new WeatherLocation("TAS", "TAS_PT053","Strathgordon", -42.768100,146.046100));
        temp.add(new WeatherLocation("TAS", "TAS_PT055","Swansea", -42.123600,148.073100));
        temp.add(new WeatherLocation("TAS", "TAS_PT056","Tarraleah", -42.300300,146.448600));
        temp.add(new WeatherLocation("TAS", "TAS_PT058","Tunnack", -42.454300,147.461200));
        temp.add(new WeatherLocation("TAS", "TAS_PT059","Waratah", -41.437200,145.525800));
        temp.add(new WeatherLocation("TAS", "TAS_PT061","Wynyard", -40.997200,145.729200));
        temp.add(new WeatherLocation("TAS", "TAS_PT098","Evandale", -41.569600,147.241200));
        temp.add(new WeatherLocation("TAS", "TAS_PT099","Port Sorell", -41.160000,146.550003));
        temp.add(new WeatherLocation("TAS", "TAS_PT101","Cygnet", -43.150002,147.070007));
        temp.add(new WeatherLocation("TAS", "TAS_PT102","Exeter", -41.290001,146.940002));
        temp.add(new WeatherLocation("TAS", "TAS_PT103","Latrobe", -41.230000,146.410004));
        temp.add(new WeatherLocation("TAS", "TAS_PT104","Penguin", -41.110001,146.070007));
        temp.add(new WeatherLocation("TAS", "TAS_PT105","Sorell", -42.779999,147.559998));
        temp.add(new WeatherLocation("TAS", "TAS_PT106","Stanley", -40.759998,145.289993));
        temp.add(new WeatherLocation("TAS", "TAS_PT107","Zeehan", -41.880001,145.330002));
        temp.add(new WeatherLocation("TAS", "TAS_PT108","Glenorchy", -42.830002,147.279999));
        temp.add(new WeatherLocation("TAS", "TAS_PT109","Bellerive", -42.869999,147.369995));
        temp.add(new WeatherLocation("TAS", "TAS_PT110","Kingston", -42.970001,147.309998));
        temp.add(new WeatherLocation("TAS", "TAS_PT111","Mowbray", -41.400002,147.139999));
        temp.add(new WeatherLocation("TAS", "TAS_PT112","Prospect", -41.459999,147.130005));
        temp.add(new WeatherLocation("TAS", "TAS_PT114","Adventure Bay", -43.349998,147.320007));
        temp.add(new WeatherLocation("TAS", "TAS_PT115","Brighton", -42.689999,147.250000));
        temp.add(new WeatherLocation("TAS", "TAS_PT116","Coles Bay", -42.120000,148.280000));
        // The longitude literal 147.000005 has six decimals like its neighbours, even though its
        // last digits differ from the pattern of values ending in 999 or 001 nearby.
        temp.add(new WeatherLocation("TAS", "TAS_PT124","Bothwell", -42.380001,147.000005));
        temp.add(new WeatherLocation("TAS", "TAS_PT125","Campbell Town", -41.930000,147.490005));
        temp.add(new WeatherLocation("TAS", "TAS_PT126","Deloraine", -41.520000,146.649994));
        temp.add(new WeatherLocation("TAS", "TAS_PT127","George Town", -41.099998,146.820007));
        temp.add(new WeatherLocation("TAS", "TAS_PT128","Huonville", -43.020000,147.050003));
        temp.add(new WeatherLocation("TAS", "TAS_PT129","New Norfolk", -42.780000,147.050003));
        temp.add(new WeatherLocation("TAS", "TAS_PT130","Oatlands", -42.299999,147.369995));
        // Third "Richmond", index 474, in TAS. Together with NSW_PT123 and QLD_PT149 it makes
        // three entries with this exact name.
        temp.add(new WeatherLocation("TAS", "TAS_PT131","Richmond", -42.730000,147.440002));
        temp.add(new WeatherLocation("TAS", "TAS_PT132","Rosebery", -41.780000,145.530000));
        temp.add(new WeatherLocation("TAS", "TAS_PT133","St Marys", -41.580875, 148.184147));
        temp.add(new WeatherLocation("TAS", "TAS_PT134","Ulverstone", -41.150002,146.160004));
        temp.add(new WeatherLocation("TAS", "TAS_PT141","Melaleuca", -43.450001,146.149994));
        // Written with no space before the latitude. The stored value is the same either way.
        temp.add(new WeatherLocation("TAS", "TAS_PT142","Ben Lomond",-41.537460,147.667571));
        temp.add(new WeatherLocation("TAS", "TAS_PT143","Mount Field", -42.685376,146.594000));
        temp.add(new WeatherLocation("TAS", "TAS_PT144","New Pelion Hut", -41.829444,146.046389));
        temp.add(new WeatherLocation("TAS", "TAS_PT145","Railton", -41.339663, 146.419394));
        // Last TAS entry, index 483. The TAS block covers indices 414 to 483, which is 70 entries.
        temp.add(new WeatherLocation("TAS", "TAS_PT146","The Corner", -40.369609,148.028157));


        // VIC
        temp.add(new WeatherLocation("VIC", "VIC_PT001","Aireys Inlet", -38.458300,144.088300));
        // The VIC block starts with Aireys Inlet at index 484. Ararat is index 485.
        temp.add(new WeatherLocation("VIC", "VIC_PT002","Ararat", -37.277500,142.981100));
        temp.add(new WeatherLocation("VIC", "VIC_PT003","Avalon", -38.028700,144.478300));
        temp.add(new WeatherLocation("VIC", "VIC_PT004","Bairnsdale", -37.825000,147.613000));
        temp.add(new WeatherLocation("VIC", "VIC_PT005","Ballarat", -37.560000,143.854000));
        temp.add(new WeatherLocation("VIC", "VIC_PT006","Beechworth", -36.319200,146.680300));
        temp.add(new WeatherLocation("VIC", "VIC_PT007","Benalla", -36.552300,145.997700));
        temp.add(new WeatherLocation("VIC", "VIC_PT008","Bendigo", -36.761000,144.279000));
        temp.add(new WeatherLocation("VIC", "VIC_PT010","Cape Otway", -38.855600,143.512800));
        temp.add(new WeatherLocation("VIC", "VIC_PT011","Casterton", -37.590800,141.413100));
        temp.add(new WeatherLocation("VIC", "VIC_PT012","Castlemaine", -37.081100,144.239200));
        temp.add(new WeatherLocation("VIC", "VIC_PT013","Cerberus", -38.364600,145.178500));
        temp.add(new WeatherLocation("VIC", "VIC_PT014","Colac", -38.339000,143.584000));
        temp.add(new WeatherLocation("VIC", "VIC_PT016","Corryong", -36.182800,147.893800));
        temp.add(new WeatherLocation("VIC", "VIC_PT017","Cranbourne", -38.134800,145.263700));
        temp.add(new WeatherLocation("VIC", "VIC_PT019","Echuca", -36.166100,144.763100));
        temp.add(new WeatherLocation("VIC", "VIC_PT022","Falls Creek", -36.870800,147.275500));
        temp.add(new WeatherLocation("VIC", "VIC_PT023","Frankston", -38.148100,145.115600));
        temp.add(new WeatherLocation("VIC", "VIC_PT025","Geelong", -38.160000,144.365000));
        temp.add(new WeatherLocation("VIC", "VIC_PT027","Hamilton", -37.739000,142.023000));
        temp.add(new WeatherLocation("VIC", "VIC_PT028","Heywood", -38.135300,141.631900));
        temp.add(new WeatherLocation("VIC", "VIC_PT029","Horsham", -36.711000,142.203000));
        temp.add(new WeatherLocation("VIC", "VIC_PT031","Kerang", -35.723600,143.919700));
        temp.add(new WeatherLocation("VIC", "VIC_PT033","Kyabram", -36.336900,145.061700));
        temp.add(new WeatherLocation("VIC", "VIC_PT034","Lake Eildon", -37.231100,145.912200));
        temp.add(new WeatherLocation("VIC", "VIC_PT035","Lakes Entrance", -37.871700,148.006000));
        temp.add(new WeatherLocation("VIC", "VIC_PT036","Latrobe Valley", -38.209400,146.475000));
        // VIC_PT037 shares both its name and its number 037 with WA_PT037 (index 604). Only the
        // prefix tells the ids apart, so any id comparison must use the full string and not the
        // numeric suffix.
        temp.add(new WeatherLocation("VIC", "VIC_PT037","Laverton", -37.856500,144.756600));
        temp.add(new WeatherLocation("VIC", "VIC_PT040","Mallacoota", -37.560000,149.752000));
        temp.add(new WeatherLocation("VIC", "VIC_PT041","Maryborough", -37.056100,143.731900));
        // Melbourne is index 514, with four-digit-precision values padded to six decimals.
        temp.add(new WeatherLocation("VIC", "VIC_PT042","Melbourne", -37.813940,144.975000));
        temp.add(new WeatherLocation("VIC", "VIC_PT043","Mildura", -34.193000,142.157000));
        temp.add(new WeatherLocation("VIC", "VIC_PT044","Moorabbin", -37.937000,145.043000));
        temp.add(new WeatherLocation("VIC", "VIC_PT045","Mortlake", -38.075300,142.773100));
        temp.add(new WeatherLocation("VIC", "VIC_PT046","Mount Buller", -37.145000,146.439400));
        temp.add(new WeatherLocation("VIC", "VIC_PT047","Mount Dandenong", -37.827000,145.353000));
        temp.add(new WeatherLocation("VIC", "VIC_PT048","Mount Hotham", -36.978600,147.132800));
        temp.add(new WeatherLocation("VIC", "VIC_PT051","Nhill", -36.334700,141.636700));
        temp.add(new WeatherLocation("VIC", "VIC_PT053","Omeo", -37.101700,147.600800));
        temp.add(new WeatherLocation("VIC", "VIC_PT054","Orbost", -37.691700,148.458900));
        temp.add(new WeatherLocation("VIC", "VIC_PT055","Ouyen", -35.069400,142.315800));
        temp.add(new WeatherLocation("VIC", "VIC_PT056","Phillip Island", -38.505800,145.150300));
        temp.add(new WeatherLocation("VIC", "VIC_PT059","Port Fairy", -38.390600,142.234700));
        temp.add(new WeatherLocation("VIC", "VIC_PT060","Portland", -38.340000,141.601000));
        temp.add(new WeatherLocation("VIC", "VIC_PT061","Redesdale", -37.019400,144.520300));
        temp.add(new WeatherLocation("VIC", "VIC_PT062","Rhyll", -38.461200,145.310100));
        // A space follows the comma in this literal. Spacing like this has no effect on the
        // values.
        temp.add(new WeatherLocation("VIC", "VIC_PT063","Rutherglen", -36.056000, 146.463000));
        temp.add(new WeatherLocation("VIC", "VIC_PT064","Sale", -38.104000,147.070000));
        temp.add(new WeatherLocation("VIC", "VIC_PT065","Scoresby", -37.871100,145.256100));
        temp.add(new WeatherLocation("VIC", "VIC_PT066","Seymour", -37.025000,145.141000));
        temp.add(new WeatherLocation("VIC", "VIC_PT068","Shepparton", -36.380000,145.404000));
        temp.add(new WeatherLocation("VIC", "VIC_PT069","Stawell", -37.058000,142.778000));
        temp.add(new WeatherLocation("VIC", "VIC_PT071","Swan Hill", -35.339000,143.555000));
        temp.add(new WeatherLocation("VIC", "VIC_PT072","Tatura", -36.437800,145.267200));
        temp.add(new WeatherLocation("VIC", "VIC_PT073","Tullamarine", -37.663300,144.833900));
        temp.add(new WeatherLocation("VIC", "VIC_PT075","Wangaratta", -36.359000,146.312000));
        temp.add(new WeatherLocation("VIC", "VIC_PT076","Warracknabeal", -36.261400,142.405000));
        temp.add(new WeatherLocation("VIC", "VIC_PT077","Warrnambool", -38.384000,142.484000));
        temp.add(new WeatherLocation("VIC", "VIC_PT078","Watsonia", -37.716300,145.045300));
        temp.add(new WeatherLocation("VIC", "VIC_PT079","Weeaproinah", -38.635700,143.512700));
        temp.add(new WeatherLocation("VIC", "VIC_PT080","Wilsons Promontory", -39.129700,146.424400));
        temp.add(new WeatherLocation("VIC", "VIC_PT081","Wonthaggi", -38.608900,145.595000));
        temp.add(new WeatherLocation("VIC", "VIC_PT082","Yarra Glen", -37.659000,145.374000));
        temp.add(new WeatherLocation("VIC", "VIC_PT083","Yarrawonga", -36.029400,146.030600));
        // A VIC-state entry whose coordinates are about 0.06 degrees from NSW_PT206 "Albury"
        // (index 97). The two are separate entries with different states and ids.
        temp.add(new WeatherLocation("VIC", "VIC_PT084","Albury-Wodonga", -36.125000,146.885000));
        temp.add(new WeatherLocation("VIC", "VIC_PT089","Edenhope", -37.022200, 141.265600));
        // Written with no space before the latitude, like a few other literals. The values parse
        // the same.
        temp.add(new WeatherLocation("VIC", "VIC_PT097","Mount Baw Baw",-37.838300,146.274700));
        temp.add(new WeatherLocation("VIC", "VIC_PT110","Mornington", -38.237200,145.065300));
        temp.add(new WeatherLocation("VIC", "VIC_PT134","Torquay", -38.329890,144.320810));
        temp.add(new WeatherLocation("VIC", "VIC_PT139","Gisborne", -37.489000,144.591000));
        temp.add(new WeatherLocation("VIC", "VIC_PT140","Kyneton", -37.246000,144.451000));
        temp.add(new WeatherLocation("VIC", "VIC_PT141","Leongatha", -38.477000,145.941000));
        temp.add(new WeatherLocation("VIC", "VIC_PT143","Melton", -37.682000,144.580000));
        temp.add(new WeatherLocation("VIC", "VIC_PT144","Pakenham", -38.076000,145.479000));
        temp.add(new WeatherLocation("VIC", "VIC_PT146","Sunbury", -37.581000,144.714000));
        temp.add(new WeatherLocation("VIC", "VIC_PT148","Warragul", -38.157000,145.934000));
        temp.add(new WeatherLocation("VIC", "VIC_PT151","Birchip", -35.981000, 142.916000));
        temp.add(new WeatherLocation("VIC", "VIC_PT163","Moe", -38.168000,146.241000));
        temp.add(new WeatherLocation("VIC", "VIC_PT167","Lake Mountain", -37.517000,145.881000));
        temp.add(new WeatherLocation("VIC", "VIC_PT169","Mansfield", -37.055000,146.088000));
        // Six decimals again, against the five-decimal values that follow. Precision is set per
        // entry.
        temp.add(new WeatherLocation("VIC", "VIC_PT194","Cobram", -35.914583, 145.653472));
        temp.add(new WeatherLocation("VIC", "VIC_PT203","Dandenong", -37.98560,145.21388));
        temp.add(new WeatherLocation("VIC", "VIC_PT204","Drouin", -38.13658,145.85838));
        // Last VIC entry, index 567. The VIC block covers indices 484 to 567, which is 84 entries.
        temp.add(new WeatherLocation("VIC", "VIC_PT205","Traralgon", -38.20194,146.51447));


        // WA
        temp.add(new WeatherLocation("WA", "WA_PT001","Albany", -35.028900,117.880800));
        // The WA block starts with Albany at index 568. Broome is index 569. WA holds the smallest
        // longitudes in the list, around 113 to 129.
        temp.add(new WeatherLocation("WA", "WA_PT002","Broome", -17.947500,122.235300));
        temp.add(new WeatherLocation("WA", "WA_PT003","Bunbury", -33.356700,115.644700));
        // Latitude has five decimals (-33.65249) while longitude has six. Mixed precision again.
        temp.add(new WeatherLocation("WA", "WA_PT004","Busselton", -33.65249,115.345500));
        temp.add(new WeatherLocation("WA", "WA_PT005","Carnarvon", -24.887800,113.670000));
        temp.add(new WeatherLocation("WA", "WA_PT006","Esperance", -33.830000,121.892500));
        temp.add(new WeatherLocation("WA", "WA_PT007","Exmouth", -21.930300,114.125600));
        temp.add(new WeatherLocation("WA", "WA_PT008","Geraldton", -28.779040,114.614500));
        temp.add(new WeatherLocation("WA", "WA_PT009","Kalgoorlie", -30.749260,121.465600));
        temp.add(new WeatherLocation("WA", "WA_PT010","Karratha", -20.730560,116.857200));
        temp.add(new WeatherLocation("WA", "WA_PT011","Kununurra", -15.772730,128.739590));
        temp.add(new WeatherLocation("WA", "WA_PT012","Mandurah", -32.529340,115.723400));
        temp.add(new WeatherLocation("WA", "WA_PT013","Meekatharra", -26.591200,118.496700));
        temp.add(new WeatherLocation("WA", "WA_PT014","Newman", -23.358330,119.730300));
        temp.add(new WeatherLocation("WA", "WA_PT015","Port Hedland", -20.310320,118.600800));
        temp.add(new WeatherLocation("WA", "WA_PT016","Argyle", -16.638100,128.451700));
        temp.add(new WeatherLocation("WA", "WA_PT017","Armadale", -32.153320,116.015100));
        temp.add(new WeatherLocation("WA", "WA_PT018","Augusta", -34.315660,115.159220));
        temp.add(new WeatherLocation("WA", "WA_PT019","Bridgetown", -33.948600,116.131100));
        temp.add(new WeatherLocation("WA", "WA_PT020","Collie", -33.360800,116.171700));
        temp.add(new WeatherLocation("WA", "WA_PT021","Coral Bay", -23.143610,113.768900));
        temp.add(new WeatherLocation("WA", "WA_PT022","Dalwallinu", -30.280000,116.670000));
        temp.add(new WeatherLocation("WA", "WA_PT023","Denham", -25.926100,113.531900));
        temp.add(new WeatherLocation("WA", "WA_PT024","Denmark", -34.961700,117.356700));
        temp.add(new WeatherLocation("WA", "WA_PT025","Derby", -17.303330,123.628900));
        temp.add(new WeatherLocation("WA", "WA_PT026","Eucla", -31.679700,128.879200));
        temp.add(new WeatherLocation("WA", "WA_PT027","Fitzroy Crossing", -18.181400,125.561900));
        temp.add(new WeatherLocation("WA", "WA_PT028","Fremantle", -32.056000,115.745900));
        temp.add(new WeatherLocation("WA", "WA_PT029","Halls Creek", -18.229200,127.663600));
        temp.add(new WeatherLocation("WA", "WA_PT030","Joondalup", -31.744890,115.766200));
        temp.add(new WeatherLocation("WA", "WA_PT031","Jurien Bay", -30.297220,115.041700));
        temp.add(new WeatherLocation("WA", "WA_PT032","Kalamunda", -31.973780,116.058200));
        temp.add(new WeatherLocation("WA", "WA_PT033","Kalbarri", -27.711900,114.165000));
        temp.add(new WeatherLocation("WA", "WA_PT034","Kalumburu", -14.296400,126.645300));
        temp.add(new WeatherLocation("WA", "WA_PT035","Katanning", -33.691110,117.554700));
        temp.add(new WeatherLocation("WA", "WA_PT036","Lake Grace", -33.100600,118.464700));
        // The WA "Laverton" (WA_PT037, index 604) is unrelated to the VIC entry with the same name
        // and number. Only the full id string tells the two apart.
        temp.add(new WeatherLocation("WA", "WA_PT037","Laverton", -28.613300,122.423600));
        temp.add(new WeatherLocation("WA", "WA_PT038","Leinster", -27.920280,120.696700));
        temp.add(new WeatherLocation("WA", "WA_PT039","Leonora", -28.883600,121.330300));
        temp.add(new WeatherLocation("WA", "WA_PT040","Manjimup", -34.250800,116.145000));
        temp.add(new WeatherLocation("WA", "WA_PT041","Marble Bar", -21.175600,119.749700));
        temp.add(new WeatherLocation("WA", "WA_PT042","Margaret River", -33.954920,115.075100));
        temp.add(new WeatherLocation("WA", "WA_PT043","Merredin", -31.475600,118.278900));
        temp.add(new WeatherLocation("WA", "WA_PT044","Midland", -31.868900,116.016700));
        temp.add(new WeatherLocation("WA", "WA_PT045","Moora", -30.637500,116.010000));
        temp.add(new WeatherLocation("WA", "WA_PT046","Morawa", -29.203900,116.024700));
        // The WA "Mount Barker" (WA_PT047, index 614). The SA entry with the same name is SA_PT028
        // at index 381.
        temp.add(new WeatherLocation("WA", "WA_PT047","Mount Barker", -34.630280,117.666700));
        temp.add(new WeatherLocation("WA", "WA_PT048","Narrogin", -32.934200,117.179700));
        temp.add(new WeatherLocation("WA", "WA_PT049","Norseman", -32.198100,121.779400));
        temp.add(new WeatherLocation("WA", "WA_PT050","Northam", -31.650800,116.658600));
        temp.add(new WeatherLocation("WA", "WA_PT051","Onslow", -21.636400,115.111700));
        temp.add(new WeatherLocation("WA", "WA_PT052","Paraburdoo", -23.200070,117.675500));
        // Perth is index 620.
        temp.add(new WeatherLocation("WA", "WA_PT053","Perth", -31.951840,115.858700));
        temp.add(new WeatherLocation("WA", "WA_PT054","Ravensthorpe", -33.579700,120.046100));
        temp.add(new WeatherLocation("WA", "WA_PT055","Rockingham", -32.281290,115.727000));
        temp.add(new WeatherLocation("WA", "WA_PT056","Roebourne", -20.776700,117.145600));
        temp.add(new WeatherLocation("WA", "WA_PT057","Rottnest Island", -32.006900,115.502200));
        temp.add(new WeatherLocation("WA", "WA_PT058","Scarborough", -31.897390,115.767300));
        temp.add(new WeatherLocation("WA", "WA_PT059","Southern Cross", -31.227340,119.326700));
        temp.add(new WeatherLocation("WA", "WA_PT060","Swanbourne", -31.955800,115.761900));
        temp.add(new WeatherLocation("WA", "WA_PT061","Tom Price", -22.696700,117.770300));
        temp.add(new WeatherLocation("WA", "WA_PT062","Warburton", -26.131700,126.583900));
        temp.add(new WeatherLocation("WA", "WA_PT063","Wyndham", -15.487200,128.124700));
        // The ids jump from WA_PT063 to WA_PT068. The WA block keeps ascending ids with gaps up to
        // WA_PT283.
        temp.add(new WeatherLocation("WA", "WA_PT068","Balgo Hill", -20.141700,127.986700));
        temp.add(new WeatherLocation("WA", "WA_PT069","Balladonia", -32.458300,123.864000));
        temp.add(new WeatherLocation("WA", "WA_PT075","Bidyadanga", -18.684400,121.780300));
        temp.add(new WeatherLocation("WA", "WA_PT076","Brookton", -32.372500,117.007200));
        temp.add(new WeatherLocation("WA", "WA_PT083","Carnamah", -29.688900,115.886900));
        temp.add(new WeatherLocation("WA", "WA_PT085","Corrigin", -32.329200,117.873300));
        temp.add(new WeatherLocation("WA", "WA_PT094","Eneabba", -29.818300,115.272200));
        temp.add(new WeatherLocation("WA", "WA_PT099","Gascoyne Junction", -25.054400,115.210000));
        temp.add(new WeatherLocation("WA", "WA_PT105","Harvey", -33.078900,115.880600));
        temp.add(new WeatherLocation("WA", "WA_PT115","Kellerberrin", -31.618300,117.721700));
        temp.add(new WeatherLocation("WA", "WA_PT118","Lancelin", -31.016400,115.330000));
        temp.add(new WeatherLocation("WA", "WA_PT132","Mullewa", -28.536700,115.514200));
        temp.add(new WeatherLocation("WA", "WA_PT134","Murchison", -26.893600,115.956100));
        temp.add(new WeatherLocation("WA", "WA_PT146","Paynes Find", -29.270800,117.683600));
        temp.add(new WeatherLocation("WA", "WA_PT156","Salmon Gums", -32.986900,121.623900));
        temp.add(new WeatherLocation("WA", "WA_PT160","Telfer", -21.712500,122.228100));
        temp.add(new WeatherLocation("WA", "WA_PT165","Wagin", -33.307500,117.340300));
        temp.add(new WeatherLocation("WA", "WA_PT169","Wiluna", -26.591400,120.225000));
        temp.add(new WeatherLocation("WA", "WA_PT170","Windy Harbour", -34.836100,116.030800));
        temp.add(new WeatherLocation("WA", "WA_PT173","Wongan Hills", -30.891700,116.718600));
        temp.add(new WeatherLocation("WA", "WA_PT178","Badgingarra", -30.387130,115.496980));
        temp.add(new WeatherLocation("WA", "WA_PT179","Barrow Island", -20.797850,115.406300));
        temp.add(new WeatherLocation("WA", "WA_PT180","Beacon", -30.448460,117.866500));
        temp.add(new WeatherLocation("WA", "WA_PT183","Bremer Bay", -34.393330,119.380300));
        temp.add(new WeatherLocation("WA", "WA_PT188","Cocklebiddy", -32.039770,126.096400));
        temp.add(new WeatherLocation("WA", "WA_PT192","Dampier", -20.662560,116.713300));
        temp.add(new WeatherLocation("WA", "WA_PT195","Dongara", -29.250710,114.930900));
        temp.add(new WeatherLocation("WA", "WA_PT201","Gingin", -31.344880,115.912300));
        temp.add(new WeatherLocation("WA", "WA_PT202","Gnowangerup", -33.932110,117.996800));
        temp.add(new WeatherLocation("WA", "WA_PT203","Hopetoun", -33.949170,120.124200));
        temp.add(new WeatherLocation("WA", "WA_PT211","Mount Augustus", -24.307030,116.909700));
        temp.add(new WeatherLocation("WA", "WA_PT214","Mount Magnet", -28.062610,117.848100));
        temp.add(new WeatherLocation("WA", "WA_PT219","Northampton", -28.348760,114.634500));
        temp.add(new WeatherLocation("WA", "WA_PT222","Pannawonica", -21.639180,116.322230));
        temp.add(new WeatherLocation("WA", "WA_PT226","Wallal", -19.779740,120.640800));
        temp.add(new WeatherLocation("WA", "WA_PT227","Walpole", -34.977970,116.732900));
        temp.add(new WeatherLocation("WA", "WA_PT231","Yalgoo", -28.341110,116.683100));
        temp.add(new WeatherLocation("WA", "WA_PT233","York", -31.884670,116.768740));
        temp.add(new WeatherLocation("WA", "WA_PT248","Boyup Brook", -33.834250,116.387760));
        temp.add(new WeatherLocation("WA", "WA_PT249","Coolgardie", -30.952870,121.164000));
        temp.add(new WeatherLocation("WA", "WA_PT250","Cunderdin", -31.653980,117.233740));
        temp.add(new WeatherLocation("WA", "WA_PT251","Dowerin", -31.193670,117.039550));
        temp.add(new WeatherLocation("WA", "WA_PT252","Ellenbrook", -31.764890,115.987600));
        temp.add(new WeatherLocation("WA", "WA_PT253","Hyden", -32.449600,118.859980));
        temp.add(new WeatherLocation("WA", "WA_PT254","Jerramungup", -33.942160,118.917320));
        temp.add(new WeatherLocation("WA", "WA_PT255","Kambalda", -31.211940,121.707800));
        temp.add(new WeatherLocation("WA", "WA_PT256","Kiwirrkurra", -22.818330,127.761700));
        temp.add(new WeatherLocation("WA", "WA_PT257","Mukinbudin", -30.915600,118.208900));
        temp.add(new WeatherLocation("WA", "WA_PT258","Pemberton", -34.443110,116.036890));
        temp.add(new WeatherLocation("WA", "WA_PT259","Pinjarra", -32.629800,115.873510));
        temp.add(new WeatherLocation("WA", "WA_PT260","Yallingup", -33.639720,115.028600));
        temp.add(new WeatherLocation("WA", "WA_PT261","Yanchep", -31.546780,115.631710));
        // Last entry in the whole list, index 683, with the highest WA id. The WA block covers
        // indices 568 to 683, which is 116 entries.
        temp.add(new WeatherLocation("WA", "WA_PT283","Lombadina", -16.515070,122.897858));

        // Returns the list built above, holding 684 entries in block order NSW, NT, QLD, SA, TAS,
        // VIC, WA. It is returned directly, not wrapped, so the caller can modify it freely. It is
        // never empty and never null.
        return temp;
    }

}
