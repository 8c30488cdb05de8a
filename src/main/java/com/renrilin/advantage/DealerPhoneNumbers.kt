/*
 * Builds an in-memory lookup from dealer site id to a phone number (spaces and parentheses
 * stripped) and a yes/no flag, parsed from the comma-separated table in the companion. The
 * constructor does the parsing, and the constructor is private, so the maps are filled inside
 * sharedInstance before any lookup can run. Both lookups treat the id "MyPlace" as "0971". They
 * return an empty string or false when the id is null, empty or not in the table.
 */
package com.renrilin.advantage

internal class ApiClient private constructor() {

    /**
     * Maps site id to the cleaned phone number; an empty string means the table row gave "-" or
     * nothing.
     */
    private val phoneNumbers = HashMap<String, String>()
    /**
     * Maps site id to its flag; any third column other than empty or "-" counts as true, not only
     * "Y".
     */
    private val flags = HashMap<String, Boolean>()

    fun phoneNumberFor(siteId: String?): String {
        if (siteId != null && !siteId.isEmpty()) {
            // "MyPlace" is looked up under the table row 0971; any other id is used unchanged.
            val key = if (siteId == "MyPlace") "0971" else siteId
            phoneNumbers[key]?.let { return it }
        }
        // The same empty result covers null, empty and unknown ids and rows whose number was "-",
        // so callers cannot tell these cases apart.
        return ""
    }

    fun isFlagged(siteId: String?): Boolean {
        if (siteId != null && !siteId.isEmpty()) {
            val key = if (siteId == "MyPlace") "0971" else siteId
            flags[key]?.let { return it }
        }
        // False covers null, empty and unknown ids as well as rows flagged "-".
        return false
    }

    init {
        // A run of newlines counts as one separator, and dropLastWhile removes the empty piece
        // left by the table's final newline.
        val siteInfoList = phoneNumberTable.split("[\\n]+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (siteInfo in siteInfoList) {
            // Splits a row into id, number and flag columns; for example "3478,(08)5550 0007,Y"
            // gives ["3478", "(08)5550 0007", "Y"].
            val keys = siteInfo.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (keys[0].isNotEmpty()) {
                // A "-" number is stored as an empty string, the same value phoneNumberFor returns
                // for an unknown id.
                if (keys[1].isEmpty() || keys[1] == "-") {
                    phoneNumbers[keys[0]] = ""
                } else {
                    // Strips every space and parenthesis, including stray leading or trailing
                    // spaces, so " (02) 5550 0162" becomes "0255500162".
                    phoneNumbers[keys[0]] = keys[1].replace("[ ()]".toRegex(), "")
                }
                // If an id appears twice, the values from its last row win, because HashMap
                // assignment overwrites.
                flags[keys[0]] = keys[2].isNotEmpty() && keys[2] != "-"
            }
        }
    }

    companion object {
        @Volatile
        private var instance: ApiClient? = null

        @JvmStatic
        fun sharedInstance(): ApiClient {
            // The first call creates the instance, which parses the table; later calls return that
            // stored instance.
            if (instance == null) {
                instance = ApiClient()
            }
            return instance!!
        }

        @JvmStatic
        fun getInstance() = sharedInstance()

        // Each line: dealer id, phone number ("-" when none), flag ("Y" when set)
        const val phoneNumberTable =
            """4184,0491 570 001,-
4178,(03) 5550 0002,-
1515,07 5550 0003,-
1357,07 5550 0004,-
4040,0491 570 005,-
4050,011 555 0006,-
3478,(08)5550 0007,Y
4068,(03) 5550 0008,-
1234,1300 555 009,-
9876,-,-
4062,1300 555 011,Y
0695,-,Y
4004,0491 570 013,Y
4130,02 5550 0014,Y
4132,1300 555 015,Y
2398,(08)5550 0016,Y
4177,(03) 5550 0017,-
1122,(08)5550 0018,Y
4150,1300 555 019,-
0753,07 5550 0020,-
9022,(08) 5550 0021,-
4122,07 5550 0022,Y
4187,0491 570 023,Y
3993,(08)5550 0024,-
4092,1300 555 025,-
0123,1300 555 026,Y
4154,1800 555 027,Y
5012,07 5550 0028,-
4183,08 5550 0029,-
4000,1300 555 030,Y
4070,1300 555 031,-
4044,(07) 5550 0032,Y
4803,1300 555 033,-
5493,0491 570 034,-
4170,03 5550 0035,-
4140,08 5550 0036,Y
0258,-,Y
1963,07 5550 0038,-
4022,(08) 5550 0039,-
9286,(07) 5550 0040,Y
4160,07 5550 0041,Y
2569,13 55 42,-
4094,1300 555 043,-
4191,0491 570 044,-
4036,07 5550 0045,Y
4124,07 5550 0046,-
1962,1300 555 047,-
4096,(03) 5550 0048,-
0990,(08) 5550 0049,Y
5328,07 5550 0050,Y
4098,1300 555 025,-
8462,(08)5550 0052,-
3146,0491 570 053,Y
0575,(08)5550 0054,Y
4100,1300 555 055,-
4176,(02) 5550 0056,-
4166,03 5550 0057,-
4156,0491 570 058,Y
4072,1300 555 059,-
4174,0491 570 060,-
4158,03 5550 0061,-
4190,0491 570 062,-
3646,(08)5550 0063 ,Y
4173,(08)5550 0064 ,Y
1188,(07) 5550 0065,Y
4128,07 5550 0066,-
1966,0491 570 067,-
4074,1300 555 068,-
4142,08 5550 0069,Y
4056,(08) 5550 0070,Y
4376,-,-
4012,011 555 0072,-
6842,07 5550 0073,-
0744,(08)5550 0074,Y
4171,08 5550 0075,-
4102,(03) 5550 0076,-
4076,(03) 5550 0077,-
4104,(03) 5550 0078,-
4162,03 5550 0079,-
4175,031 555 0080,-
6247,07 5550 0081,Y
4106,(03) 5550 0082,-
1414,0491 570 083,-
4179,(03) 5550 0084,-
4016,051 555 0085,-
3275,(07) 5550 0086,-
9752,07 5550 0087,-
4182,(08) 5550 0088,-
2234,(07) 5550 0089,-
8246,(08)5550 0090,Y
4652,07 5550 0091,-
1331,1300 555 092,-
4046,(02) 5550 0093,Y
4020,011 555 0094,-
4078,(03) 5550 0095,-
2839,-,Y
4108,(03) 5550 0097,-
4186,0491 570 098,Y
4080,(03) 5550 0099,-
4134,012 555 0100,-
4185,0491 570 101,Y
8524,07 5550 0102,-
8888,-,-
4110,(03) 5550 0104,-
4112,1300 555 105,-
4038,(07) 5550 0106,Y
4028,(07) 5550 0107,-
7530,0491 570 108,-
4030,(07) 5550 0109,Y
1666,(07) 5550 0110,-
4181,1800 555 111,-
8342,1300 555 112,-
4114,(03) 5550 0113,-
4180,(03) 5550 0114,-
5528,02 5550 0115,Y
4172,0491 570 116,-
4126,1300 555 117,-
4116,1300 555 118,-
1959,0491 570 119,-
0387,07 5550 0120,-
6587,(08) 5550 0121,Y
4118,5550 0122,Y
1969,07 5550 0123,-
4148,0491 570 124,-
4060,(07) 5550 0125,-
4168,03 5550 0126,-
4024,031 555 0127,-
4136,010 555 0128,-
3568,(07) 5550 0129,-
2525,1300 555 130,Y
3030,(08)5550 0131,-
2157,07 55500132,Y
0888,07 5550 0133,Y
1968,1300 555 134,-
4512,(08)5550 0135,Y
7913,(08)5550 0136,Y
1960,1800 555 137,-
2468,(08)5550 0138,-
4090,0491 570 139,Y
8754,(07) 5550 0140,-
4164,02 5550 0141,Y
2457,1300 555 142,-
4120,1300 555 143,-
4066,02 5550 0144,Y
7386,(07) 5550 0145,Y
4084,(03) 5550 0146,-
9731,07 5550 0147,-
4189,(02) 5550 0148,-
4152,1300 555 149,-
7856,07 5550 0150,Y
5294,(08)5550 0151,Y
4192,(02) 5550 0152,-
5162,07 5550 0153,Y
4048,021 555 0154,-
9162,07 5550 0155,Y
3883,(08)5550 0156,Y
4086,(03) 5550 0157,-
0971,08 5550 0158,Y
4193,0491 570 159,-
4194,(03) 5550 0160,-
4195,(08) 5550 0161,-
4196, (02) 5550 0162,-
4197, (02) 5550 0163,-
4198, 0491 570 164,Y
4199, (02) 5550 0165,Y
4200, (03) 5550 0166,-
4201, (08) 5550 0167,-
4202, (08) 5550 0168,Y
4203, (08) 5550 0029,-
"""
    }
}
