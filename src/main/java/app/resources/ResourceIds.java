/*
 * Holds fixed integer data as public static members of one final class: a long run of int index
 * constants, followed by int arrays of id values. Nothing here computes anything, and the class
 * declares no methods. An index constant names a zero-based position. It is usable only with an
 * array that has more entries than its value. The same id can sit at different positions in
 * different arrays, so an index only makes sense against the layout of the array it is read with.
 * Two of the arrays, attrSet4 and attrSet14, are empty.
 */
package app.resources;

/**
 * Declared final, and every member is static, so the class works only as a holder of named values.
 * No constructor is written, so Java supplies a public no-argument one, but an instance would
 * carry no data of its own. Every field is public, so any class in the program can read it by
 * qualified name, such as ResourceIds.attrIndex5 or ResourceIds.attrSet5.
 */
public final class ResourceIds {
	// Constants that retrieve attributes from the attribute arrays

	// Constants 'attrIndex<nnn>' hold attribute indices; <nnn> only numbers them in declaration order
	public static final int attrIndex1   = 15;
	/**
	 * Each attrIndex value is a zero-based position, so it needs an array with more entries than
	 * the value. For example, 39 needs at least 40 entries. attrSet1 has 29 (positions 0 to 28),
	 * so reading attrSet1[39] would throw ArrayIndexOutOfBoundsException. The values in this run
	 * span 0 to 73 and many repeat; attrIndex3 and attrIndex9 are both 0. Equal numbers therefore
	 * pick different entries when used with different arrays.
	 */
	public static final int attrIndex2   = 39;
	/**
	 * Each of these is a constant variable (a static final int initialised with a literal). Java
	 * copies its value into every class that uses it when that class is compiled. After changing a
	 * number here, every class that reads it must be rebuilt, or it keeps the old value. The
	 * arrays further down are not constant variables and are read at run time.
	 */
	public static final int attrIndex3   = 0;
	public static final int attrIndex4   = 8;
	public static final int attrIndex5   = 2;
	/**
	 * Several climbing runs are interleaved in declaration order. attrIndex6, attrIndex13,
	 * attrIndex20, attrIndex25 and attrIndex32 hold 54, 55, 56, 57 and 58. attrIndex7, attrIndex14
	 * and attrIndex21 hold 16, 17 and 18. Every value is a written-out literal, so reordering or
	 * inserting declarations changes no value. Only the numeric suffixes would stop matching
	 * declaration order, which the comment above says they follow.
	 */
	public static final int attrIndex6   = 54;
	public static final int attrIndex7   = 16;
	public static final int attrIndex8   = 40;
	public static final int attrIndex9   = 0;
	public static final int attrIndex10  = 1;
	public static final int attrIndex11  = 9;
	public static final int attrIndex12  = 3;
	public static final int attrIndex13  = 55;
	public static final int attrIndex14  = 17;
	public static final int attrIndex15  = 41;
	public static final int attrIndex16  = 1;
	public static final int attrIndex17  = 2;
	public static final int attrIndex18  = 0;
	public static final int attrIndex19  = 4;
	public static final int attrIndex20  = 56;
	public static final int attrIndex21  = 18;
	public static final int attrIndex22  = 3;
	/**
	 * A value of 1 picks the second entry. Against attrSet49 it gives 2130968692, and against
	 * attrSet57 it gives 16842961. Against the one-entry arrays such as attrSet2 or attrSet25, it
	 * is out of range and throws.
	 */
	public static final int attrIndex23  = 1;
	public static final int attrIndex24  = 5;
	public static final int attrIndex25  = 57;
	public static final int attrIndex26  = 19;
	public static final int attrIndex27  = 0;
	public static final int attrIndex28  = 4;
	public static final int attrIndex29  = 0;
	public static final int attrIndex30  = 2;
	public static final int attrIndex31  = 6;
	public static final int attrIndex32  = 58;
	public static final int attrIndex33  = 20;
	public static final int attrIndex34  = 1;
	public static final int attrIndex35  = 5;
	public static final int attrIndex36  = 1;
	public static final int attrIndex37  = 0;
	public static final int attrIndex38  = 7;
	public static final int attrIndex39  = 59;
	public static final int attrIndex40  = 0;
	public static final int attrIndex41  = 21;
	public static final int attrIndex42  = 0;
	public static final int attrIndex43  = 2;
	public static final int attrIndex44  = 6;
	public static final int attrIndex45  = 2;
	public static final int attrIndex46  = 0;
	public static final int attrIndex47  = 8;
	public static final int attrIndex48  = 60;
	public static final int attrIndex49  = 1;
	public static final int attrIndex50  = 23;
	public static final int attrIndex51  = 1;
	public static final int attrIndex52  = 3;
	public static final int attrIndex53  = 3;
	public static final int attrIndex54  = 1;
	public static final int attrIndex55  = 9;
	public static final int attrIndex56  = 61;
	public static final int attrIndex57  = 2;
	public static final int attrIndex58  = 4;
	public static final int attrIndex59  = 0;
	public static final int attrIndex60  = 4;
	public static final int attrIndex61  = 2;
	public static final int attrIndex62  = 10;
	/**
	 * The run that reached 61 at attrIndex56 continues here at 64, skipping 62 and 63. So the runs
	 * do not always step by one, and the next value in a run cannot be assumed from the previous
	 * one.
	 */
	public static final int attrIndex63  = 64;
	public static final int attrIndex64  = 3;
	public static final int attrIndex65  = 0;
	public static final int attrIndex66  = 5;
	public static final int attrIndex67  = 1;
	public static final int attrIndex68  = 6;
	public static final int attrIndex69  = 0;
	public static final int attrIndex70  = 3;
	public static final int attrIndex71  = 11;
	public static final int attrIndex72  = 65;
	public static final int attrIndex73  = 4;
	public static final int attrIndex74  = 1;
	public static final int attrIndex75  = 6;
	public static final int attrIndex76  = 2;
	public static final int attrIndex77  = 7;
	public static final int attrIndex78  = 4;
	public static final int attrIndex79  = 12;
	public static final int attrIndex80  = 66;
	public static final int attrIndex81  = 5;
	public static final int attrIndex82  = 2;
	public static final int attrIndex83  = 7;
	public static final int attrIndex84  = 3;
	public static final int attrIndex85  = 8;
	public static final int attrIndex86  = 5;
	public static final int attrIndex87  = 13;
	public static final int attrIndex88  = 67;
	public static final int attrIndex89  = 6;
	public static final int attrIndex90  = 0;
	public static final int attrIndex91  = 8;
	public static final int attrIndex92  = 4;
	/**
	 * Worked bounds check: attrSet11 has nine entries (positions 0 to 8), so a 9 is one past its
	 * end and throws there. Against attrSet80, which has eleven entries, position 9 yields
	 * 2130969039.
	 */
	public static final int attrIndex93  = 9;
	public static final int attrIndex94  = 0;
	public static final int attrIndex95  = 6;
	public static final int attrIndex96  = 14;
	public static final int attrIndex97  = 68;
	public static final int attrIndex98  = 7;
	public static final int attrIndex99  = 0;
	public static final int attrIndex100 = 9;
	public static final int attrIndex101 = 5;
	public static final int attrIndex102 = 10;
	public static final int attrIndex103 = 7;
	public static final int attrIndex104 = 15;
	public static final int attrIndex105 = 69;
	public static final int attrIndex106 = 8;
	public static final int attrIndex107 = 1;
	public static final int attrIndex108 = 10;
	public static final int attrIndex109 = 6;
	public static final int attrIndex110 = 8;
	public static final int attrIndex111 = 16;
	public static final int attrIndex112 = 70;
	public static final int attrIndex113 = 9;
	public static final int attrIndex114 = 0;
	public static final int attrIndex115 = 2;
	public static final int attrIndex116 = 11;
	public static final int attrIndex117 = 7;
	public static final int attrIndex118 = 9;
	public static final int attrIndex119 = 17;
	public static final int attrIndex120 = 71;
	public static final int attrIndex121 = 10;
	public static final int attrIndex122 = 1;
	public static final int attrIndex123 = 3;
	public static final int attrIndex124 = 12;
	public static final int attrIndex125 = 8;
	public static final int attrIndex126 = 0;
	public static final int attrIndex127 = 10;
	public static final int attrIndex128 = 18;
	public static final int attrIndex129 = 72;
	public static final int attrIndex130 = 11;
	public static final int attrIndex131 = 3;
	public static final int attrIndex132 = 4;
	public static final int attrIndex133 = 15;
	public static final int attrIndex134 = 9;
	public static final int attrIndex135 = 0;
	public static final int attrIndex136 = 1;
	public static final int attrIndex137 = 11;
	public static final int attrIndex138 = 19;
	/**
	 * 73 is the largest index in the whole list. It needs an array of at least 74 entries.
	 * attrSet133 has exactly 74, so 73 reaches its last id, 2130969715. Shorter arrays, such as
	 * attrSet1 (29 entries) or attrSet30 (42 entries), would throw on it.
	 */
	public static final int attrIndex139 = 73;
	/**
	 * After 73, this run drops back to small values, and a fresh climbing sequence starts:
	 * attrIndex140 is 12, attrIndex149 is 13 and attrIndex157 is 14. The size of a value therefore
	 * says nothing about where it is declared in the list.
	 */
	public static final int attrIndex140 = 12;
	public static final int attrIndex141 = 4;
	public static final int attrIndex142 = 5;
	public static final int attrIndex143 = 16;
	public static final int attrIndex144 = 10;
	public static final int attrIndex145 = 1;
	public static final int attrIndex146 = 2;
	public static final int attrIndex147 = 12;
	public static final int attrIndex148 = 20;
	public static final int attrIndex149 = 13;
	public static final int attrIndex150 = 5;
	public static final int attrIndex151 = 6;
	public static final int attrIndex152 = 11;
	public static final int attrIndex153 = 3;
	public static final int attrIndex154 = 13;
	public static final int attrIndex155 = 21;
	public static final int attrIndex156 = 0;
	public static final int attrIndex157 = 14;
	public static final int attrIndex158 = 6;
	public static final int attrIndex159 = 7;
	public static final int attrIndex160 = 0;
	public static final int attrIndex161 = 12;
	public static final int attrIndex162 = 0;
	public static final int attrIndex163 = 4;
	public static final int attrIndex164 = 14;
	public static final int attrIndex165 = 22;
	public static final int attrIndex166 = 1;
	public static final int attrIndex167 = 15;
	public static final int attrIndex168 = 7;
	public static final int attrIndex169 = 8;
	public static final int attrIndex170 = 13;
	public static final int attrIndex171 = 1;
	public static final int attrIndex172 = 5;
	public static final int attrIndex173 = 15;
	public static final int attrIndex174 = 23;
	public static final int attrIndex175 = 2;
	public static final int attrIndex176 = 16;
	public static final int attrIndex177 = 8;
	public static final int attrIndex178 = 9;
	public static final int attrIndex179 = 14;
	public static final int attrIndex180 = 6;
	public static final int attrIndex181 = 16;
	public static final int attrIndex182 = 24;
	public static final int attrIndex183 = 17;
	public static final int attrIndex184 = 9;
	public static final int attrIndex185 = 10;
	public static final int attrIndex186 = 15;
	public static final int attrIndex187 = 7;
	public static final int attrIndex188 = 17;
	public static final int attrIndex189 = 25;
	public static final int attrIndex190 = 18;
	public static final int attrIndex191 = 10;
	public static final int attrIndex192 = 11;
	public static final int attrIndex193 = 16;
	/**
	 * Zero is in range for every non-empty array and picks its first entry. For example, it gives
	 * 2130968650 for attrSet1 and 16842931 for attrSet2. It is out of range only for the empty
	 * attrSet4 and attrSet14.
	 */
	public static final int attrIndex194 = 0;
	public static final int attrIndex195 = 8;
	public static final int attrIndex196 = 18;
	public static final int attrIndex197 = 26;
	public static final int attrIndex198 = 19;
	public static final int attrIndex199 = 11;
	public static final int attrIndex200 = 12;
	public static final int attrIndex201 = 0;
	public static final int attrIndex202 = 19;
	public static final int attrIndex203 = 1;
	public static final int attrIndex204 = 9;
	public static final int attrIndex205 = 19;
	public static final int attrIndex206 = 27;
	public static final int attrIndex207 = 20;
	public static final int attrIndex208 = 12;
	public static final int attrIndex209 = 13;
	public static final int attrIndex210 = 1;
	public static final int attrIndex211 = 20;
	public static final int attrIndex212 = 2;
	public static final int attrIndex213 = 20;
	public static final int attrIndex214 = 28;
	public static final int attrIndex215 = 21;
	public static final int attrIndex216 = 13;
	public static final int attrIndex217 = 14;
	public static final int attrIndex218 = 2;
	public static final int attrIndex219 = 21;
	public static final int attrIndex220 = 21;
	public static final int attrIndex221 = 29;
	public static final int attrIndex222 = 22;
	public static final int attrIndex223 = 14;
	public static final int attrIndex224 = 15;
	public static final int attrIndex225 = 0;
	public static final int attrIndex226 = 2;
	public static final int attrIndex227 = 22;
	public static final int attrIndex228 = 30;
	public static final int attrIndex229 = 23;
	public static final int attrIndex230 = 15;
	public static final int attrIndex231 = 16;
	public static final int attrIndex232 = 0;
	public static final int attrIndex233 = 1;
	public static final int attrIndex234 = 3;
	public static final int attrIndex235 = 23;
	public static final int attrIndex236 = 31;
	public static final int attrIndex237 = 24;
	public static final int attrIndex238 = 16;
	public static final int attrIndex239 = 17;
	public static final int attrIndex240 = 1;
	public static final int attrIndex241 = 2;
	public static final int attrIndex242 = 4;
	public static final int attrIndex243 = 24;
	public static final int attrIndex244 = 32;
	public static final int attrIndex245 = 25;
	public static final int attrIndex246 = 17;
	public static final int attrIndex247 = 18;
	public static final int attrIndex248 = 2;
	public static final int attrIndex249 = 5;
	public static final int attrIndex250 = 25;
	public static final int attrIndex251 = 33;
	public static final int attrIndex252 = 26;
	public static final int attrIndex253 = 18;
	public static final int attrIndex254 = 19;
	public static final int attrIndex255 = 3;
	public static final int attrIndex256 = 6;
	public static final int attrIndex257 = 26;
	public static final int attrIndex258 = 34;
	public static final int attrIndex259 = 19;
	public static final int attrIndex260 = 20;
	public static final int attrIndex261 = 0;
	/**
	 * A second high run starts here. attrIndex262, attrIndex268, attrIndex274 and attrIndex281
	 * hold 35, 36, 37 and 38. The run keeps climbing until it reaches 53 at attrIndex382, the last
	 * index constant.
	 */
	public static final int attrIndex262 = 35;
	public static final int attrIndex263 = 20;
	public static final int attrIndex264 = 21;
	public static final int attrIndex265 = 1;
	public static final int attrIndex266 = 1;
	public static final int attrIndex267 = 0;
	public static final int attrIndex268 = 36;
	public static final int attrIndex269 = 21;
	public static final int attrIndex270 = 22;
	public static final int attrIndex271 = 2;
	public static final int attrIndex272 = 2;
	public static final int attrIndex273 = 1;
	public static final int attrIndex274 = 37;
	public static final int attrIndex275 = 22;
	public static final int attrIndex276 = 23;
	public static final int attrIndex277 = 3;
	public static final int attrIndex278 = 3;
	public static final int attrIndex279 = 0;
	public static final int attrIndex280 = 2;
	public static final int attrIndex281 = 38;
	public static final int attrIndex282 = 0;
	public static final int attrIndex283 = 0;
	public static final int attrIndex284 = 23;
	public static final int attrIndex285 = 4;
	public static final int attrIndex286 = 4;
	public static final int attrIndex287 = 1;
	public static final int attrIndex288 = 3;
	public static final int attrIndex289 = 39;
	public static final int attrIndex290 = 1;
	public static final int attrIndex291 = 1;
	public static final int attrIndex292 = 24;
	public static final int attrIndex293 = 0;
	public static final int attrIndex294 = 5;
	public static final int attrIndex295 = 2;
	public static final int attrIndex296 = 4;
	public static final int attrIndex297 = 40;
	public static final int attrIndex298 = 2;
	public static final int attrIndex299 = 2;
	public static final int attrIndex300 = 25;
	public static final int attrIndex301 = 1;
	public static final int attrIndex302 = 7;
	public static final int attrIndex303 = 3;
	public static final int attrIndex304 = 5;
	public static final int attrIndex305 = 41;
	public static final int attrIndex306 = 3;
	public static final int attrIndex307 = 3;
	public static final int attrIndex308 = 26;
	public static final int attrIndex309 = 8;
	public static final int attrIndex310 = 4;
	public static final int attrIndex311 = 6;
	public static final int attrIndex312 = 42;
	public static final int attrIndex313 = 4;
	public static final int attrIndex314 = 4;
	public static final int attrIndex315 = 27;
	public static final int attrIndex316 = 9;
	public static final int attrIndex317 = 5;
	public static final int attrIndex318 = 7;
	public static final int attrIndex319 = 43;
	public static final int attrIndex320 = 5;
	public static final int attrIndex321 = 5;
	public static final int attrIndex322 = 28;
	public static final int attrIndex323 = 10;
	public static final int attrIndex324 = 6;
	public static final int attrIndex325 = 8;
	public static final int attrIndex326 = 44;
	public static final int attrIndex327 = 6;
	public static final int attrIndex328 = 6;
	public static final int attrIndex329 = 29;
	public static final int attrIndex330 = 7;
	public static final int attrIndex331 = 9;
	public static final int attrIndex332 = 45;
	public static final int attrIndex333 = 7;
	public static final int attrIndex334 = 7;
	public static final int attrIndex335 = 30;
	public static final int attrIndex336 = 0;
	public static final int attrIndex337 = 8;
	public static final int attrIndex338 = 10;
	public static final int attrIndex339 = 46;
	public static final int attrIndex340 = 8;
	public static final int attrIndex341 = 8;
	public static final int attrIndex342 = 31;
	public static final int attrIndex343 = 0;
	public static final int attrIndex344 = 1;
	public static final int attrIndex345 = 9;
	/**
	 * The same index resolves differently per array. attrSet1[12] is 2130969014, while
	 * attrSet133[12] is 2130968720. The id 2130969014 itself sits at position 0 in attrSet47 and
	 * at position 1 in attrSet48.
	 */
	public static final int attrIndex346 = 12;
	public static final int attrIndex347 = 47;
	public static final int attrIndex348 = 9;
	public static final int attrIndex349 = 32;
	public static final int attrIndex350 = 1;
	public static final int attrIndex351 = 2;
	public static final int attrIndex352 = 14;
	public static final int attrIndex353 = 48;
	public static final int attrIndex354 = 10;
	public static final int attrIndex355 = 33;
	public static final int attrIndex356 = 2;
	public static final int attrIndex357 = 3;
	public static final int attrIndex358 = 49;
	public static final int attrIndex359 = 0;
	public static final int attrIndex360 = 11;
	public static final int attrIndex361 = 34;
	public static final int attrIndex362 = 3;
	public static final int attrIndex363 = 4;
	public static final int attrIndex364 = 0;
	public static final int attrIndex365 = 50;
	public static final int attrIndex366 = 1;
	public static final int attrIndex367 = 12;
	public static final int attrIndex368 = 35;
	public static final int attrIndex369 = 4;
	public static final int attrIndex370 = 5;
	public static final int attrIndex371 = 51;
	public static final int attrIndex372 = 2;
	public static final int attrIndex373 = 13;
	public static final int attrIndex374 = 36;
	public static final int attrIndex375 = 6;
	public static final int attrIndex376 = 0;
	public static final int attrIndex377 = 52;
	public static final int attrIndex378 = 14;
	public static final int attrIndex379 = 37;
	public static final int attrIndex380 = 7;
	public static final int attrIndex381 = 1;
	/**
	 * This is the last index constant. 53 needs an array of at least 54 entries. For the names to
	 * keep matching declaration order, as the comment above them states, any new index has to be
	 * added after this one with the next suffix.
	 */
	public static final int attrIndex382 = 53;

	// Constants 'attrSet<nnn>' hold attribute id arrays; <nnn> only numbers them in declaration order.

	public static final int[] attrSet1 = {
		2130968650,	2130968657,	2130968658,	2130968913,	2130968914,	2130968915,	2130968916,	2130968917,
		2130968918,	2130968959,	2130968981,	2130968982,	2130969014,	2130969135,	2130969143,	2130969152,
		2130969153,	2130969157,	2130969176,	2130969200,	2130969331,	2130969490,	2130969547,	2130969554,
		2130969555,	2130969708,	2130969712,	2130969849,	2130969863
	};

	/**
	 * Each array below lists its ids in ascending numeric order. Ids in the 16842xxx to 16844xxx
	 * range therefore come before those in the 2130968xxx to 2130969xxx range. attrSet1 holds 29
	 * entries, all from the higher range. This array has a single entry, so only position 0 is
	 * valid. Inserting an id anywhere but at the end shifts every later position by one, so an
	 * index picked for the old layout would then pick a different id.
	 */
	public static final int[] attrSet2 = {
		16842931
	};

	/**
	 * The same id, 16843071, is also the first entry of attrSet27 and sits at position 11 in
	 * attrSet39. One id can have a different position in each array that holds it.
	 */
	public static final int[] attrSet3 = {
		16843071
	};

	/**
	 * Empty: its length is 0, so no index constant, not even 0, is in range here. Reading
	 * attrSet4[0] throws ArrayIndexOutOfBoundsException, while a loop over it simply runs zero
	 * times.
	 */
	public static final int[] attrSet4 = {
	};

	/**
	 * Worked lookups: attrSet5 has six entries (positions 0 to 5). attrSet5[2] is 2130968828 and
	 * attrSet5[5] is 2130969863. Its first two ids also open attrSet1, but attrSet1[2] is
	 * 2130968658, so index 2 gives a different id in each array.
	 */
	public static final int[] attrSet5 = {
		2130968650,	2130968657,	2130968828,	2130969135,	2130969712,	2130969863
	};

	/**
	 * The final keyword fixes only the field's reference. The elements of this array, like those
	 * of every array here, can still be assigned by any code. All readers share the one array
	 * object, so such a write would change what every later read sees.
	 */
	public static final int[] attrSet6 = {
		2130969043,	2130969183
	};

	public static final int[] attrSet7 = {
		16842994,	2130968735,	2130968738,	2130969319,	2130969320,	2130969485,	2130969650,	2130969659
	};

	/**
	 * Holds the same six ids, in the same order, as attrSet124. The two are still separate array
	 * objects, so a write into one does not show in the other, and comparing the two references
	 * with == gives false.
	 */
	public static final int[] attrSet8 = {
		16843036,	16843156,	16843157,	16843158,	16843532,	16843533
	};

	/**
	 * The id 16843161 is at position 1 here, but at position 0 in attrSet10 and in the
	 * single-entry attrSet125. This shows that an index value belongs to one array's layout.
	 */
	public static final int[] attrSet9 = {
		16842960,	16843161
	};

	public static final int[] attrSet10 = {
		16843161,	16843849,	16843850,	16843851
	};

	/**
	 * Nine entries, positions 0 to 8. The first three come from the lower range and the last six
	 * from the higher one. The id 2130969014 sits at position 3 here, compared with position 12 in
	 * attrSet1.
	 */
	public static final int[] attrSet11 = {
		16842964,	16843919,	16844096,	2130969014,	2130969044,	2130969308,	2130969309,	2130969310,
		2130969698
	};

	public static final int[] attrSet12 = {
		2130969689,	2130969690,	2130969694,	2130969695
	};

	public static final int[] attrSet13 = {
		2130969304,	2130969305,	2130969306
	};

	/**
	 * Also empty, like attrSet4, but a distinct object. Both have length 0, and any indexed read
	 * of either throws.
	 */
	public static final int[] attrSet14 = {
	};

	public static final int[] attrSet15 = {
		16843033,	2130969677,	2130969846,	2130969847
	};

	public static final int[] attrSet16 = {
		16843074,	2130969840,	2130969841,	2130969842
	};

	public static final int[] attrSet17 = {
		16842804,	16843117,	16843118,	16843119,	16843120,	16843666,	16843667
	};

	/**
	 * Twenty-two entries. 16842804 is at position 0 here and in attrSet17, and it also opens
	 * attrSet30, attrSet87, attrSet114, attrSet115, attrSet134 and attrSet136.
	 */
	public static final int[] attrSet18 = {
		16842804,	2130968643,	2130968644,	2130968645,	2130968646,	2130968647,	2130968994,	2130968995,
		2130968996,	2130968997,	2130968999,	2130969000,	2130969001,	2130969002,	2130969018,	2130969076,
		2130969112,	2130969121,	2130969228,	2130969312,	2130969755,	2130969810
	};

	/**
	 * 127 entries, positions 0 to 126. Every index constant in this class, the largest being 73,
	 * is in range for this array.
	 */
	public static final int[] attrSet19 = {
		16842839,	16842926,	2130968579,	2130968580,	2130968581,	2130968582,	2130968583,	2130968584,
		2130968585,	2130968586,	2130968587,	2130968588,	2130968589,	2130968590,	2130968591,	2130968593,
		2130968594,	2130968595,	2130968596,	2130968597,	2130968598,	2130968599,	2130968600,	2130968601,
		2130968602,	2130968603,	2130968604,	2130968605,	2130968606,	2130968607,	2130968608,	2130968609,
		2130968610,	2130968611,	2130968616,	2130968618,	2130968619,	2130968620,	2130968621,	2130968641,
		2130968707,	2130968727,	2130968728,	2130968729,	2130968730,	2130968731,	2130968740,	2130968741,
		2130968775,	2130968786,	2130968841,	2130968842,	2130968843,	2130968845,	2130968846,	2130968847,
		2130968848,	2130968873,	2130968875,	2130968897,	2130968928,	2130968978,	2130968979,	2130968980,
		2130968984,	2130968989,	2130969007,	2130969008,	2130969011,	2130969012,	2130969013,	2130969152,
		2130969170,	2130969315,	2130969316,	2130969317,	2130969318,	2130969321,	2130969322,	2130969323,
		2130969324,	2130969325,	2130969326,	2130969327,	2130969328,	2130969329,	2130969519,	2130969520,
		2130969521,	2130969546,	2130969548,	2130969562,	2130969564,	2130969565,	2130969566,	2130969598,
		2130969599,	2130969600,	2130969601,	2130969669,	2130969670,	2130969719,	2130969778,	2130969780,
		2130969781,	2130969782,	2130969784,	2130969785,	2130969786,	2130969787,	2130969798,	2130969799,
		2130969866,	2130969867,	2130969869,	2130969870,	2130969919,	2130969934,	2130969935,	2130969936,
		2130969937,	2130969938,	2130969939,	2130969940,	2130969941,	2130969942,	2130969943
	};

	public static final int[] attrSet20 = {
		2130968639,	2130968651,	2130968661,	2130968662,	2130968663,	2130968664,	2130968665,	2130968667,
		2130968668,	2130968669,	2130968670,	2130968671,	2130968672,	2130968673,	2130968674,	2130968675,
		2130968676,	2130968677,	2130969154,	2130969155,	2130969227,	2130969414,	2130969418,	2130969498,
		2130969500,	2130969917,	2130969918
	};

	public static final int[] attrSet21 = {
		16843065,	2130969140,	2130969177,	2130969182,	2130969428,	2130969638,	2130969642,	2130969879,
		2130969882,	2130969889
	};

	public static final int[] attrSet22 = {
		2130968617,	2130968659,	2130969014,	2130969062,	2130969063,	2130969064,	2130969065,	2130969066,
		2130969067,	2130969068,	2130969144,	2130969423,	2130969489,	2130969511,	2130969513,	2130969514,
		2130969576
	};

	public static final int[] attrSet23 = {
		16843072,	2130968903,	2130969194,	2130969605,	2130969613
	};

	public static final int[] attrSet24 = {
		16843039,	16843040,	16843840,	2130968659,	2130968693,	2130968694,	2130968695,	2130968696,
		2130968697,	2130968699,	2130968700,	2130968701,	2130968702,	2130969128,	2130969361,	2130969362,
		2130969363,	2130969511,	2130969513,	2130969514,	2130969518,	2130969605,	2130969613,	2130969637
	};

	public static final int[] attrSet25 = {
		2130968622
	};

	public static final int[] attrSet26 = {
		2130969561,	2130969636
	};

	public static final int[] attrSet27 = {
		16843071,	16843072,	2130968751,	2130968752,	2130968753,	2130968755,	2130968756,	2130968757,
		2130968919,	2130968920,	2130968922,	2130968923,	2130968925
	};

	public static final int[] attrSet28 = {
		2130968759,	2130968760,	2130968761,	2130968762,	2130968763,	2130968764,	2130968765,	2130968766,
		2130968767,	2130968768,	2130968769
	};

	public static final int[] attrSet29 = {
		16843016,	2130968772,	2130968773,	2130968774
	};

	public static final int[] attrSet30 = {
		16842804,	16842901,	16842904,	16842923,	16843039,	16843087,	16843237,	2130968778,
		2130968779,	2130968783,	2130968784,	2130968787,	2130968788,	2130968789,	2130968791,	2130968792,
		2130968793,	2130968794,	2130968795,	2130968796,	2130968797,	2130968802,	2130968803,	2130968804,
		2130968806,	2130968821,	2130968822,	2130968823,	2130968824,	2130968825,	2130968826,	2130968827,
		2130969030,	2130969141,	2130969158,	2130969162,	2130969580,	2130969605,	2130969613,	2130969646,
		2130969800,	2130969815
	};

	public static final int[] attrSet31 = {
		2130968777,	2130968798,	2130968799,	2130968800,	2130969602,	2130969660,	2130969661
	};

	public static final int[] attrSet32 = {
		2130969178,	2130969180,	2130969181
	};

	public static final int[] attrSet33 = {
		2130968817,	2130968820
	};

	public static final int[] attrSet34 = {
		2130968818,	2130969392,	2130969603
	};

	public static final int[] attrSet35 = {
		2130968832,	2130968833,	2130968834,	2130968926,	2130969046,	2130969047,	2130969048,	2130969049,
		2130969050,	2130969051,	2130969052,	2130969053,	2130969061,	2130969123,	2130969417,	2130969592,
		2130969594,	2130969699,	2130969849,	2130969851,	2130969852,	2130969859,	2130969862,	2130969865
	};

	public static final int[] attrSet36 = {
		2130969242,	2130969243
	};

	public static final int[] attrSet37 = {
		16843173,	16843551,	16844359,	2130968623,	2130969223
	};

	public static final int[] attrSet38 = {
		16843015,	2130968732,	2130968742,	2130968743
	};

	/**
	 * 124 entries. attrSet42 repeats most of these ids, but it adds 16843189 and 16843190 after
	 * 16843072. From there on, a shared id sits later in attrSet42. For example, 16843551 is
	 * position 13 here and position 15 in attrSet42.
	 */
	public static final int[] attrSet39 = {
		16842948,	16842960,	16842972,	16842996,	16842997,	16842999,	16843000,	16843001,
		16843002,	16843039,	16843040,	16843071,	16843072,	16843551,	16843552,	16843553,
		16843554,	16843555,	16843556,	16843557,	16843558,	16843559,	16843560,	16843701,
		16843702,	16843770,	16843840,	2130968627,	2130968630,	2130968688,	2130968689,	2130968690,
		2130968771,	2130968908,	2130968909,	2130968993,	2130969092,	2130969093,	2130969094,	2130969095,
		2130969096,	2130969097,	2130969098,	2130969099,	2130969100,	2130969101,	2130969102,	2130969103,
		2130969104,	2130969106,	2130969107,	2130969108,	2130969109,	2130969110,	2130969131,	2130969244,
		2130969245,	2130969246,	2130969247,	2130969248,	2130969249,	2130969250,	2130969251,	2130969252,
		2130969253,	2130969254,	2130969255,	2130969256,	2130969257,	2130969258,	2130969259,	2130969260,
		2130969261,	2130969262,	2130969263,	2130969264,	2130969265,	2130969266,	2130969267,	2130969268,
		2130969269,	2130969270,	2130969271,	2130969272,	2130969273,	2130969274,	2130969275,	2130969276,
		2130969277,	2130969278,	2130969279,	2130969280,	2130969281,	2130969282,	2130969283,	2130969284,
		2130969285,	2130969286,	2130969287,	2130969288,	2130969289,	2130969291,	2130969292,	2130969293,
		2130969294,	2130969295,	2130969296,	2130969297,	2130969298,	2130969299,	2130969302,	2130969307,
		2130969478,	2130969479,	2130969527,	2130969534,	2130969539,	2130969556,	2130969557,	2130969558,
		2130969892,	2130969894,	2130969896,	2130969924
	};

	/**
	 * 115 entries, positions 0 to 114. It shares long stretches of ids with attrSet39 and
	 * attrSet42, yet the positions differ, because each array includes ids that the others skip,
	 * such as 16842965 through 16842969 near its start.
	 */
	public static final int[] attrSet40 = {
		16842948,	16842965,	16842966,	16842967,	16842968,	16842969,	16842972,	16842996,
		16842997,	16842998,	16842999,	16843000,	16843001,	16843002,	16843039,	16843040,
		16843071,	16843072,	16843699,	16843700,	16843701,	16843702,	16843840,	16844091,
		16844092,	2130968688,	2130968689,	2130968690,	2130968771,	2130968810,	2130968811,	2130968812,
		2130968813,	2130968814,	2130968905,	2130968908,	2130968909,	2130969092,	2130969093,	2130969094,
		2130969095,	2130969096,	2130969097,	2130969098,	2130969099,	2130969100,	2130969101,	2130969102,
		2130969103,	2130969104,	2130969106,	2130969107,	2130969108,	2130969109,	2130969110,	2130969131,
		2130969236,	2130969244,	2130969245,	2130969246,	2130969247,	2130969248,	2130969249,	2130969250,
		2130969251,	2130969252,	2130969253,	2130969254,	2130969255,	2130969256,	2130969257,	2130969258,
		2130969259,	2130969260,	2130969261,	2130969262,	2130969263,	2130969264,	2130969265,	2130969266,
		2130969267,	2130969268,	2130969269,	2130969270,	2130969271,	2130969272,	2130969273,	2130969274,
		2130969275,	2130969276,	2130969277,	2130969278,	2130969279,	2130969280,	2130969281,	2130969282,
		2130969283,	2130969284,	2130969285,	2130969286,	2130969287,	2130969288,	2130969289,	2130969291,
		2130969292,	2130969293,	2130969294,	2130969295,	2130969296,	2130969297,	2130969298,	2130969299,
		2130969302,	2130969303,	2130969307
	};

	public static final int[] attrSet41 = {
		2130968911,	2130969538
	};

	/**
	 * 122 entries, two fewer than attrSet39, even though it adds ids. It leaves out some of
	 * attrSet39's ids, such as 2130969262 and 2130969924, so counts and positions cannot be
	 * carried over between the two.
	 */
	public static final int[] attrSet42 = {
		16842948,	16842960,	16842972,	16842996,	16842997,	16842999,	16843000,	16843001,
		16843002,	16843039,	16843040,	16843071,	16843072,	16843189,	16843190,	16843551,
		16843552,	16843553,	16843554,	16843555,	16843556,	16843557,	16843558,	16843559,
		16843560,	16843701,	16843702,	16843770,	16843840,	2130968627,	2130968630,	2130968688,
		2130968689,	2130968690,	2130968771,	2130968904,	2130968908,	2130968909,	2130968976,	2130968993,
		2130969092,	2130969093,	2130969094,	2130969095,	2130969096,	2130969097,	2130969098,	2130969099,
		2130969100,	2130969101,	2130969102,	2130969103,	2130969104,	2130969106,	2130969107,	2130969108,
		2130969109,	2130969110,	2130969131,	2130969244,	2130969245,	2130969246,	2130969247,	2130969248,
		2130969249,	2130969250,	2130969251,	2130969252,	2130969253,	2130969254,	2130969255,	2130969256,
		2130969257,	2130969258,	2130969259,	2130969260,	2130969261,	2130969263,	2130969264,	2130969265,
		2130969266,	2130969267,	2130969268,	2130969269,	2130969270,	2130969271,	2130969272,	2130969273,
		2130969274,	2130969275,	2130969276,	2130969277,	2130969278,	2130969279,	2130969280,	2130969281,
		2130969282,	2130969283,	2130969284,	2130969286,	2130969287,	2130969288,	2130969289,	2130969291,
		2130969292,	2130969293,	2130969294,	2130969295,	2130969296,	2130969297,	2130969298,	2130969299,
		2130969302,	2130969307,	2130969478,	2130969479,	2130969527,	2130969534,	2130969539,	2130969558,
		2130969894,	2130969896
	};

	public static final int[] attrSet43 = {
		2130969222,	2130969697
	};

	public static final int[] attrSet44 = {
		16842931,	2130969239,	2130969240,	2130969241,	2130969290,	2130969300,	2130969301
	};

	public static final int[] attrSet45 = {
		2130968638,	2130968953,	2130968954,	2130968955,	2130968956,	2130968957,	2130968958,	2130968960,
		2130968961,	2130968962,	2130969425
	};

	public static final int[] attrSet46 = {
		2130968636,	2130968637,	2130968687,	2130968840,	2130968998,	2130969127,	2130969668,	2130969821
	};

	/**
	 * The lone id 2130969014 is at position 0 here, position 1 in attrSet48 and position 12 in
	 * attrSet1.
	 */
	public static final int[] attrSet47 = {
		2130969014
	};

	public static final int[] attrSet48 = {
		2130968831,	2130969014,	2130969054,	2130969055,	2130969141,	2130969646,	2130969652
	};

	public static final int[] attrSet49 = {
		2130968691,	2130968692
	};

	public static final int[] attrSet50 = {
		16842766,	2130968659,	2130968660,	2130968706,	2130969014,	2130969030,	2130969069,	2130969070,
		2130969141,	2130969156,	2130969416,	2130969553,	2130969580,	2130969605,	2130969613,	2130969646,
		2130969912
	};

	/**
	 * Its only entry, 2130968691, is also the first entry of attrSet49. So index 0 gives the same
	 * id from either array, while index 1 is valid only for attrSet49.
	 */
	public static final int[] attrSet51 = {
		2130968691
	};

	public static final int[] attrSet52 = {
		2130969211,	2130969313
	};

	public static final int[] attrSet53 = {
		2130969113,	2130969114,	2130969115,	2130969116,	2130969117,	2130969118,	2130969119
	};

	public static final int[] attrSet54 = {
		16844082,	16844083,	16844095,	16844143,	16844144,	2130969111,	2130969120,	2130969121,
		2130969122,	2130969901
	};

	public static final int[] attrSet55 = {
		16843017,	16843264,	2130969125
	};

	/**
	 * This array differs from attrSet57 only by the middle id, 16842960. Because of that, 16842961
	 * is at position 2 here but at position 1 in attrSet57.
	 */
	public static final int[] attrSet56 = {
		16842755,	16842960,	16842961
	};

	public static final int[] attrSet57 = {
		16842755,	16842961
	};

	public static final int[] attrSet58 = {
		16843165,	16843166,	16843169,	16843170,	16843171,	16843172,	16843265,	16843275,
		16844048,	16844049,	16844050,	16844051
	};

	public static final int[] attrSet59 = {
		16843173,	16844052
	};

	public static final int[] attrSet60 = {
		2130968625,	2130968703,	2130968726,	2130968927,	2130968948,	2130969171,	2130969172,	2130969173,
		2130969174,	2130969509,	2130969582,	2130969583,	2130969585,	2130969927
	};

	public static final int[] attrSet61 = {
		2130969361,	2130969362,	2130969363,	2130969511,	2130969513,	2130969514,	2130969516,	2130969518
	};

	public static final int[] attrSet62 = {
		16843551,	16843552,	16843553,	16843554,	16843555,	16843556,	16843557,	16843558,
		16843559,	16843560,	16843770,	16843840,	2130968952,	2130969126,	2130969478,	2130969480,
		2130969892,	2130969894,	2130969896
	};

	/**
	 * This array and attrSet65 share their first 16 entries and then diverge. Here the tail is
	 * 2130969929 to 2130969933, while attrSet65 starts its tail one lower, at 2130969928. So
	 * 2130969929 is position 16 here and position 17 in attrSet65.
	 */
	public static final int[] attrSet63 = {
		16843551,	16843554,	16843555,	16843556,	16843557,	16843558,	16843559,	16843560,
		16843770,	16843840,	2130968952,	2130969126,	2130969478,	2130969480,	2130969894,	2130969896,
		2130969929,	2130969930,	2130969931,	2130969932,	2130969933
	};

	public static final int[] attrSet64 = {
		2130968952,	2130968993,	2130969126,	2130969220,	2130969480,	2130969527,	2130969529,	2130969530,
		2130969531,	2130969532,	2130969662,	2130969894
	};

	public static final int[] attrSet65 = {
		16843551,	16843554,	16843555,	16843556,	16843557,	16843558,	16843559,	16843560,
		16843770,	16843840,	2130968952,	2130969126,	2130969478,	2130969480,	2130969894,	2130969896,
		2130969928,	2130969929,	2130969930,	2130969931,	2130969932
	};

	public static final int[] attrSet66 = {
		2130969126,	2130969480,	2130969481,	2130969482,	2130969501,	2130969503,	2130969504,	2130969898,
		2130969899,	2130969900,	2130969921,	2130969922,	2130969923
	};

	/**
	 * 76 entries, positions 0 to 75, so this array is also long enough for the largest index
	 * constant, 73.
	 */
	public static final int[] attrSet67 = {
		16842948,	16842996,	16842997,	16842999,	16843000,	16843001,	16843002,	16843701,
		16843702,	2130968688,	2130968689,	2130968690,	2130968771,	2130968908,	2130968909,	2130969131,
		2130969244,	2130969245,	2130969246,	2130969247,	2130969248,	2130969249,	2130969250,	2130969251,
		2130969252,	2130969253,	2130969254,	2130969255,	2130969256,	2130969257,	2130969258,	2130969259,
		2130969260,	2130969261,	2130969262,	2130969263,	2130969264,	2130969265,	2130969266,	2130969267,
		2130969268,	2130969269,	2130969270,	2130969271,	2130969272,	2130969273,	2130969274,	2130969275,
		2130969276,	2130969277,	2130969279,	2130969280,	2130969281,	2130969282,	2130969283,	2130969284,
		2130969285,	2130969286,	2130969287,	2130969288,	2130969289,	2130969291,	2130969292,	2130969293,
		2130969294,	2130969295,	2130969296,	2130969297,	2130969298,	2130969299,	2130969302,	2130969307,
		2130969415,	2130969420,	2130969427,	2130969431
	};

	public static final int[] attrSet68 = {
		16842927,	16842948,	16843046,	16843047,	16843048,	2130968982,	2130968987,	2130969421,
		2130969643
	};

	public static final int[] attrSet69 = {
		16842931,	16842996,	16842997,	16843137
	};

	public static final int[] attrSet70 = {
		2130969175,	2130969179,	2130969888
	};

	public static final int[] attrSet71 = {
		16843436,	16843437
	};

	public static final int[] attrSet72 = {
		2130968652,	2130968653,	2130968654,	2130968655,	2130968659
	};

	public static final int[] attrSet73 = {
		2130969364,	2130969365,	2130969366,	2130969367,	2130969368,	2130969369
	};

	public static final int[] attrSet74 = {
		16843296,	16843916,	2130969006,	2130969655,	2130969656,	2130969657,	2130969658
	};

	public static final int[] attrSet75 = {
		16842964,	16843191,	16843192,	16843193,	16843194,	16843237,	2130968659,	2130968660,
		2130968936,	2130969014,	2130969157,	2130969159,	2130969160,	2130969161,	2130969163,	2130969164,
		2130969580,	2130969605,	2130969613,	2130969700,	2130969701,	2130969864
	};

	public static final int[] attrSet76 = {
		16842766,	2130968776,	2130969602,	2130969661
	};

	public static final int[] attrSet77 = {
		16843277,	2130968659,	2130968965,	2130968966,	2130968967,	2130968968,	2130969495,	2130969563,
		2130969944,	2130969945,	2130969946
	};

	public static final int[] attrSet78 = {
		16843191,	16843192,	16843193,	16843194,	2130969192,	2130969204,	2130969205,	2130969212,
		2130969213,	2130969218
	};

	public static final int[] attrSet79 = {
		16843237,	2130968754,	2130968778,	2130968780,	2130968781,	2130968782,	2130968783,	2130969580,
		2130969605,	2130969613,	2130969691,	2130969700,	2130969701
	};

	public static final int[] attrSet80 = {
		16843015,	2130968732,	2130968734,	2130968736,	2130968737,	2130968742,	2130968770,	2130968785,
		2130969032,	2130969039,	2130969914
	};

	public static final int[] attrSet81 = {
		2130969692,	2130969693
	};

	public static final int[] attrSet82 = {
		2130968983,	2130968985,	2130968986,	2130968988,	2130969229
	};

	public static final int[] attrSet83 = {
		2130968742,	2130969914
	};

	/**
	 * This pair of ids also appears, in the same relative order, inside attrSet23, attrSet24,
	 * attrSet30 and attrSet50, each time at different positions. In this array they are positions
	 * 0 and 1.
	 */
	public static final int[] attrSet84 = {
		2130969605,	2130969613
	};

	public static final int[] attrSet85 = {
		2130969825,	2130969826,	2130969827,	2130969828,	2130969883,	2130969884,	2130969885
	};

	/**
	 * Differs from attrSet87 only in its first id (16843958 here, 16842804 there). Positions 1 and
	 * 2 hold the same ids in both arrays.
	 */
	public static final int[] attrSet86 = {
		16843958,	16844159,	2130969312
	};

	public static final int[] attrSet87 = {
		16842804,	16844159,	2130969312
	};

	public static final int[] attrSet88 = {
		2130968659,	2130968819,	2130969221
	};

	public static final int[] attrSet89 = {
		2130969332,	2130969334,	2130969489,	2130969709,	2130969850
	};

	public static final int[] attrSet90 = {
		16842766,	16842960,	16843156,	16843230,	16843231,	16843232
	};

	/**
	 * 23 entries. It includes 2130968592, which the run in attrSet19 skips between 2130968591 and
	 * 2130968593. So neighbouring ids in one array may be missing from another.
	 */
	public static final int[] attrSet91 = {
		16842754,	16842766,	16842960,	16843014,	16843156,	16843230,	16843231,	16843233,
		16843234,	16843235,	16843236,	16843237,	16843375,	2130968592,	2130968612,	2130968614,
		2130968624,	2130968912,	2130969163,	2130969164,	2130969499,	2130969640,	2130969872
	};

	public static final int[] attrSet92 = {
		16842926,	16843052,	16843053,	16843054,	16843055,	16843056,	16843057,	2130969552,
		2130969702
	};

	public static final int[] attrSet93 = {
		2130969432,	2130969433,	2130969434,	2130969435,	2130969436,	2130969437
	};

	public static final int[] attrSet94 = {
		2130968627,	2130968630,	2130968993,	2130969477,	2130969479,	2130969527,	2130969556,	2130969557,
		2130969558,	2130969894
	};

	public static final int[] attrSet95 = {
		2130969502,	2130969505
	};

	public static final int[] attrSet96 = {
		2130968633,	2130968949,	2130969236,	2130969438,	2130969478,	2130969647
	};

	public static final int[] attrSet97 = {
		2130968969,	2130969237
	};

	public static final int[] attrSet98 = {
		2130969752,	2130969753,	2130969754
	};

	public static final int[] attrSet99 = {
		16843093,	16843097,	16843173,	2130969360,	2130969605
	};

	public static final int[] attrSet100 = {
		2130968615,	2130968659,	2130969014,	2130969190,	2130969191,	2130969196,	2130969197,	2130969201,
		2130969202,	2130969203,	2130969215,	2130969216,	2130969217,	2130969218,	2130969226,	2130969422
	};

	public static final int[] attrSet101 = {
		2130969134,	2130969199,	2130969424,	2130969511,	2130969516,	2130969518,	2130969605,	2130969613
	};

	public static final int[] attrSet102 = {
		16842931,	16842964,	16842973,	16843039,	2130968710,	2130968985,	2130968986,	2130969004,
		2130969014,	2130969134,	2130969191,	2130969193,	2130969195,	2130969196,	2130969197,	2130969198,
		2130969203,	2130969204,	2130969205,	2130969206,	2130969207,	2130969208,	2130969209,	2130969210,
		2130969214,	2130969216,	2130969218,	2130969219,	2130969422,	2130969605,	2130969613,	2130969703,
		2130969704,	2130969705,	2130969706,	2130969874
	};

	public static final int[] attrSet103 = {
		2130968816,	2130969750
	};

	public static final int[] attrSet104 = {
		2130968640,	2130968990,	2130968991,	2130968992,	2130969311,	2130969411,	2130969419,	2130969484,
		2130969493,	2130969507,	2130969581,	2130969672,	2130969673,	2130969674,	2130969675,	2130969676,
		2130969875,	2130969876,	2130969877
	};

	public static final int[] attrSet105 = {
		16843126,	16843465,	2130969508
	};

	public static final int[] attrSet106 = {
		2130969688
	};

	public static final int[] attrSet107 = {
		16842972,	16843551,	2130969278,	2130969478,	2130969924
	};

	public static final int[] attrSet108 = {
		2130969392
	};

	public static final int[] attrSet109 = {
		2130969429,	2130969916
	};

	public static final int[] attrSet110 = {
		2130969510,	2130969517
	};

	public static final int[] attrSet111 = {
		16842948,	16842987,	16842993,	2130969071,	2130969072,	2130969073,	2130969074,	2130969075,
		2130969238,	2130969579,	2130969667,	2130969678
	};

	public static final int[] attrSet112 = {
		2130969184
	};

	public static final int[] attrSet113 = {
		2130968698
	};

	public static final int[] attrSet114 = {
		16842804,	16843087,	16843088,	2130968659,	2130968970,	2130968972,	2130969014,	2130969124,
		2130969142,	2130969489,	2130969700,	2130969701,	2130969848
	};

	public static final int[] attrSet115 = {
		16842804,	16842970,	16843039,	16843087,	16843088,	16843296,	16843364,	2130968628,
		2130968629,	2130968642,	2130968649,	2130968659,	2130968821,	2130968902,	2130968971,	2130969129,
		2130969134,	2130969142,	2130969165,	2130969235,	2130969559,	2130969560,	2130969595,	2130969596,
		2130969597,	2130969707,	2130969716,	2130969913,	2130969925
	};

	public static final int[] attrSet116 = {
		2130968931,	2130968932,	2130968933,	2130968934,	2130968935,	2130968937,	2130968938,	2130968939,
		2130968940,	2130968941
	};

	public static final int[] attrSet117 = {
		2130968919,	2130968920,	2130968921,	2130968922,	2130968923,	2130968924,	2130968925,	2130969605,
		2130969613,	2130969700,	2130969701
	};

	public static final int[] attrSet118 = {
		16843039,	16843040,	16843840,	2130968659,	2130968693,	2130968930,	2130969605,	2130969613
	};

	public static final int[] attrSet119 = {
		16842766,	16842788,	16843078,	16843486,	16843487,	2130969132,	2130969133,	2130969224,
		2130969225,	2130969430,	2130969822,	2130969823,	2130969824,	2130969829,	2130969830,	2130969831,
		2130969835,	2130969836,	2130969837,	2130969838,	2130969839,	2130969843,	2130969844,	2130969845,
		2130969879,	2130969880,	2130969881,	2130969886,	2130969887,	2130969888
	};

	public static final int[] attrSet120 = {
		2130969664,	2130969665,	2130969666
	};

	public static final int[] attrSet121 = {
		16843039,	2130968613,	2130968631,	2130968656,	2130968659,	2130968660,	2130969014,	2130969412,
		2130969605,	2130969613
	};

	public static final int[] attrSet122 = {
		16842930,	16843126,	16843131,	16843362,	2130969547
	};

	public static final int[] attrSet123 = {
		16842960,	2130968910
	};

	/**
	 * Identical in content and order to attrSet8. Keeping the two separate means they can only
	 * stay in step if both are edited together.
	 */
	public static final int[] attrSet124 = {
		16843036,	16843156,	16843157,	16843158,	16843532,	16843533
	};

	/**
	 * A single entry, 16843161. The same id is the first entry of attrSet10 and the second entry
	 * of attrSet9.
	 */
	public static final int[] attrSet125 = {
		16843161
	};

	public static final int[] attrSet126 = {
		2130968973
	};

	public static final int[] attrSet127 = {
		16843044,	16843045,	16843074,	2130969649,	2130969671,	2130969717,	2130969718,	2130969720,
		2130969832,	2130969833,	2130969834,	2130969878,	2130969890,	2130969891
	};

	/**
	 * Its only id, 2130969914, is the last entry (position 10) of attrSet80 and position 1 of
	 * attrSet83.
	 */
	public static final int[] attrSet128 = {
		2130969914
	};

	public static final int[] attrSet129 = {
		16842754,	16842994,	16843087
	};

	/**
	 * 27 ids that nearly run consecutively from 2130969721 to 2130969749. 2130969743 and
	 * 2130969746 are missing, so a position cannot be worked out by subtracting the first id. For
	 * example, 2130969744 is at position 22, not 23.
	 */
	public static final int[] attrSet130 = {
		2130969721,	2130969722,	2130969723,	2130969724,	2130969725,	2130969726,	2130969727,	2130969728,
		2130969729,	2130969730,	2130969731,	2130969732,	2130969733,	2130969734,	2130969735,	2130969736,
		2130969737,	2130969738,	2130969739,	2130969740,	2130969741,	2130969742,	2130969744,	2130969745,
		2130969747,	2130969748,	2130969749
	};

	public static final int[] attrSet131 = {
		16842901,	16842902,	16842903,	16842904,	16842906,	16842907,	16843105,	16843106,
		16843107,	16843108,	16843692,	16844165,	2130969112,	2130969121,	2130969755,	2130969810
	};

	public static final int[] attrSet132 = {
		2130969805
	};

	/**
	 * 74 entries, positions 0 to 73. The largest index constant, 73, lands exactly on its last id,
	 * 2130969715. 2130969605 and 2130969613 sit at positions 62 and 63.
	 */
	public static final int[] attrSet133 = {
		16842766,	16842906,	16843039,	16843071,	16843088,	16843095,	16843098,	2130968715,
		2130968716,	2130968717,	2130968718,	2130968719,	2130968720,	2130968721,	2130968722,	2130968723,
		2130968724,	2130968725,	2130968942,	2130968943,	2130968944,	2130968945,	2130968946,	2130968947,
		2130968950,	2130968951,	2130969020,	2130969021,	2130969022,	2130969023,	2130969024,	2130969025,
		2130969026,	2130969027,	2130969033,	2130969034,	2130969035,	2130969036,	2130969037,	2130969038,
		2130969040,	2130969041,	2130969045,	2130969136,	2130969137,	2130969138,	2130969139,	2130969145,
		2130969146,	2130969149,	2130969150,	2130969522,	2130969523,	2130969524,	2130969525,	2130969526,
		2130969535,	2130969536,	2130969537,	2130969549,	2130969550,	2130969551,	2130969605,	2130969613,
		2130969681,	2130969682,	2130969683,	2130969684,	2130969685,	2130969686,	2130969687,	2130969713,
		2130969714,	2130969715
	};

	public static final int[] attrSet134 = {
		16842804,	2130969028,	2130969029
	};

	/**
	 * 30 entries, positions 0 to 29. It contains the six consecutive ids 2130968913 to 2130968918
	 * at positions 5 to 10. attrSet1 has the same six at positions 3 to 8.
	 */
	public static final int[] attrSet135 = {
		16842927,	16843072,	2130968733,	2130968829,	2130968830,	2130968913,	2130968914,	2130968915,
		2130968916,	2130968917,	2130968918,	2130969331,	2130969333,	2130969413,	2130969422,	2130969487,
		2130969488,	2130969547,	2130969708,	2130969710,	2130969711,	2130969849,	2130969853,	2130969854,
		2130969855,	2130969856,	2130969857,	2130969858,	2130969860,	2130969861
	};

	public static final int[] attrSet136 = {
		16842804,	16842904,	16842965,	16842998,	16843071,	16843072,	16843087,	2130968659,
		2130969645
	};

	/**
	 * Twelve entries that match attrSet62's second through twelfth ids, followed by 2130969892.
	 * 16843552 is position 0 here and position 1 in attrSet62.
	 */
	public static final int[] attrSet137 = {
		16843552,	16843553,	16843554,	16843555,	16843556,	16843557,	16843558,	16843559,
		16843560,	16843770,	16843840,	2130969892
	};

	public static final int[] attrSet138 = {
		16842960,	2130968648,	2130968906,	2130968907,	2130969009,	2130969237,	2130969475,	2130969527,
		2130969679,	2130969893,	2130969895
	};

	public static final int[] attrSet139 = {
		2130968910,	2130969572,	2130969573,	2130969574,	2130969575
	};

	public static final int[] attrSet140 = {
		16842752,	16842970,	2130969512,	2130969515,	2130969820
	};

	public static final int[] attrSet141 = {
		16842964,	2130968659,	2130968660
	};

	/**
	 * The single id 16842948 is also the first entry of attrSet39, attrSet40, attrSet67 and
	 * attrSet111, and it is at position 1 in attrSet68.
	 */
	public static final int[] attrSet142 = {
		16842948
	};

	/**
	 * This is the last array. 16842960 opens it, as it opens attrSet123 and attrSet138. 16842994
	 * and 16842995 fill positions 1 and 2, so valid indices here are 0 to 2.
	 */
	public static final int[] attrSet143 = {
		16842960,	16842994,	16842995
	};


}
