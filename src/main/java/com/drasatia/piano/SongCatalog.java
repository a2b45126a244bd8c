/*
 * Fixed keyboard and song-list data, held as constants with no methods, so every value here is a
 * literal and nothing is computed. The keyboard tables describe 84 semitones, numbered 0 to 83,
 * and 49 white keys, numbered 0 to 48, and they are built to agree with one another.
 * whiteKeySemitones turns a white-key index into a semitone. whiteKeyIndexBySemitone turns a
 * semitone back into a white-key index. sharpSemitones gives the black key just above each white
 * key. isWhiteKeyBySemitone sorts any semitone by its position within a twelve-step octave. The
 * string arrays are title lists, and several of them repeat entries of the large songTitles list.
 */
package com.drasatia.piano;

/**
 * Every field of an interface is implicitly public, static and final, so these values are shared
 * by any code that implements or imports the interface. For the arrays only the reference is
 * final: the elements can still be written, and a write would be seen by every reader.
 */
public interface SongCatalog {
    /**
     * Each pianoKey constant holds exactly the number in its name. Apart from 18, this group comes
     * in pairs of adjacent values, each pair 12 above the last (29/30, 41/42 … 77/78). Twelve is
     * the period of isWhiteKeyBySemitone.
     */
    int pianoKey18 = 18;
    int pianoKey29 = 29;
    int pianoKey30 = 30;
    int pianoKey41 = 41;
    int pianoKey42 = 42;
    int pianoKey53 = 53;
    int pianoKey54 = 54;
    int pianoKey65 = 65;
    int pianoKey66 = 66;
    int pianoKey77 = 77;
    int pianoKey78 = 78;
    
    /**
     * This group also pairs adjacent values 12 apart, from 9/10 up to 81/82, and then adds -1 and
     * 84.
     */
    int pianoKey9 = 9;
    int pianoKey10 = 10;
    int pianoKey21 = 21;
    int pianoKey22 = 22;
    int pianoKey33 = 33;
    int pianoKey34 = 34;
    int pianoKey45 = 45;
    int pianoKey46 = 46;
    int pianoKey57 = 57;
    int pianoKey58 = 58;
    int pianoKey69 = 69;
    int pianoKey70 = 70;
    int pianoKey81 = 81;
    int pianoKey82 = 82;
    /**
     * Holds -1, the same value that sharpSemitones stores where a white key has no black key above
     * it.
     */
    int pianoKeyMinusOne = -1;
    /**
     * 84 is one past the last index of whiteKeyIndexBySemitone, whose entries cover semitones 0 to
     * 83, so this value can't be used to index that table.
     */
    int pianoKey84 = 84;
    
    /**
     * Three values 12 apart: 59, 71, 83. Each is 11 modulo 12, and isWhiteKeyBySemitone marks that
     * position as a white key.
     */
    int pianoKey59 = 59;
    int pianoKey71 = 71;
    int pianoKey83 = 83;
    
    /**
     * Another run of adjacent pairs spaced by 12, from 7/8 to 79/80, followed by 93.
     */
    int pianoKey7 = 7;
    int pianoKey8 = 8;
    int pianoKey19 = 19;
    int pianoKey20 = 20;
    int pianoKey31 = 31;
    int pianoKey32 = 32;
    int pianoKey43 = 43;
    int pianoKey44 = 44;
    int pianoKey55 = 55;
    int pianoKey56 = 56;
    int pianoKey67 = 67;
    int pianoKey68 = 68;
    int pianoKey79 = 79;
    int pianoKey80 = 80;
    /**
     * 93 is larger than any semitone in the keyboard tables, which stop at 83.
     */
    int pianoKey93 = 93;
    
    /**
     * Single values spaced by 12, from 4 to 76. Each is 4 modulo 12, a white-key position in
     * isWhiteKeyBySemitone.
     */
    int pianoKey4 = 4;
    int pianoKey16 = 16;
    int pianoKey28 = 28;
    int pianoKey40 = 40;
    int pianoKey52 = 52;
    int pianoKey64 = 64;
    int pianoKey76 = 76;
    
    /**
     * Adjacent pairs 2/3 through 74/75, spaced by 12.
     */
    int pianoKey2 = 2;
    int pianoKey3 = 3;
    int pianoKey14 = 14;
    int pianoKey15 = 15;
    int pianoKey26 = 26;
    int pianoKey27 = 27;
    int pianoKey38 = 38;
    int pianoKey39 = 39;
    int pianoKey50 = 50;
    int pianoKey51 = 51;
    int pianoKey62 = 62;
    int pianoKey63 = 63;
    int pianoKey74 = 74;
    int pianoKey75 = 75;
    
    /**
     * Values 11 to 47, spaced by 12.
     */
    int pianoKey11 = 11;
    int pianoKey23 = 23;
    int pianoKey35 = 35;
    int pianoKey47 = 47;
    
    /**
     * Consecutive values 85 to 89, all beyond the 0 to 83 range of the semitone tables.
     */
    int pianoKey85 = 85;
    int pianoKey86 = 86;
    int pianoKey87 = 87;
    int pianoKey88 = 88;
    int pianoKey89 = 89;
    
    /**
     * Adjacent pairs 0/1 through 72/73, spaced by 12. In each pair the first is a white position
     * and the second a black position in isWhiteKeyBySemitone.
     */
    int pianoKey0 = 0;
    int pianoKey1 = 1;
    int pianoKey12 = 12;
    int pianoKey13 = 13;
    int pianoKey24 = 24;
    int pianoKey25 = 25;
    int pianoKey36 = 36;
    int pianoKey37 = 37;
    int pianoKey48 = 48;
    int pianoKey49 = 49;
    int pianoKey60 = 60;
    int pianoKey61 = 61;
    int pianoKey72 = 72;
    int pianoKey73 = 73;
    
    /**
     * Consecutive values 90 to 92, also outside the semitone tables.
     */
    int pianoKey90 = 90;
    int pianoKey91 = 91;
    int pianoKey92 = 92;
    
    /**
     * The last group of constants: 5, 6 and 17.
     */
    int pianoKey5 = 5;
    int pianoKey6 = 6;
    int pianoKey17 = 17;
    
    /**
     * Indexed by white-key number, from 0 to 48, the same indexing as whiteKeySemitones. Each
     * entry is the semitone of the black key just above that white key, which is the white key's
     * semitone plus one. Where no black key follows, the entry is -1, so callers must test for -1
     * before using the value as a semitone. Example: index 3 holds 6, because whiteKeySemitones[3]
     * is 5. Index 2 holds -1, because whiteKeySemitones[2] is 4 and semitone 5 is white. The -1
     * entries fall at positions 2 and 6 of every group of seven.
     */
    int[] sharpSemitones = { 1, 3, -1, 6, 8, 10, -1, 13, 15, -1, 18, 20, 22, -1, 25, 27, -1, 30, 32, 34, -1, 37, 39, -1, 42, 44, 46,
            -1, 49, 51, -1, 54, 56, 58, -1, 61, 63, -1, 66, 68, 70, -1, 73, 75, -1, 78, 80, 82, -1 };
    /**
     * The 49 white keys in order, each entry being that key's semitone. The seven-step pattern 0,
     * 2, 4, 5, 7, 9, 11 repeats, shifted by 12 for each later group, so index i holds 12*(i/7)
     * plus the (i%7)th step. Example: index 10 is 12 + 5 = 17. The largest entry, 83, is the last
     * index of whiteKeyIndexBySemitone.
     */
    int[] whiteKeySemitones = { 0, 2, 4, 5, 7, 9, 11, 12, 14, 16, 17, 19, 21, 23, 24, 26, 28, 29, 31, 33, 35, 36, 38, 40, 41, 43, 45,
            47, 48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79, 81, 83 };
    /**
     * Only twelve entries, so callers must look up a semitone modulo 12. Example: semitone 30
     * gives 30 % 12 = 6, which is false here, a black key. That agrees with sharpSemitones[17],
     * which is 30.
     */
    boolean[] isWhiteKeyBySemitone = new boolean[] { true, false, true, false, true, true, false, true, false, true, false, true };
    /**
     * One entry per semitone from 0 to 83, 84 entries in all. A white semitone maps to its own
     * white-key index, so whiteKeyIndexBySemitone[whiteKeySemitones[i]] == i for every i. A black
     * semitone maps to the white key just below it. Example: semitone 12 gives 7, because
     * whiteKeySemitones[7] is 12. Semitone 13, the black key above it, also gives 7. Semitone 83
     * gives 48, the last white key. Any input outside 0 to 83 is out of bounds.
     */
    int[] whiteKeyIndexBySemitone = new int[] { 0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6, 7, 7, 8, 8, 9, 10, 10, 11, 11, 12, 12, 13, 14, 14, 15, 15, 16, 17,
            17, 18, 18, 19, 19, 20, 21, 21, 22, 22, 23, 24, 24, 25, 25, 26, 26, 27, 28, 28, 29, 29, 30, 31, 31, 32, 32,
            33, 33, 34, 35, 35, 36, 36, 37, 38, 38, 39, 39, 40, 40, 41, 42, 42, 43, 43, 44, 45, 45, 46, 46, 47, 47, 48 };
    /**
     * Seven floats, whose zeros sit at indices 2 and 6. Those are the same positions where
     * sharpSemitones holds -1 within each group of seven white keys.
     */
    float[] noteVelocities = new float[] { 0.6f, 0.4f, 0f, 0.6f, 0.5f, 0.4f, 0f };
    /**
     * Four titles, each also present elsewhere with the identical string. "Intro (推荐)" is
     * songTitles[0], "1000 Good Intentions" is in songTitles, "ABC Song" heads nurserySongs, and
     * "Drum Lesson 1" heads drumLessons. A match on the text therefore finds them in those lists.
     */
    String[] sampleTitles = new String[] { "Intro (推荐)", "1000 Good Intentions", "ABC Song", "Drum Lesson 1" };
    /**
     * Twenty labels, where index i holds "Track " followed by i + 1. Example: index 0 is "Track 1"
     * and index 19 is "Track 20".
     */
    String[] trackNames = new String[] { "Track 1", "Track 2", "Track 3", "Track 4", "Track 5", "Track 6", "Track 7", "Track 8", "Track 9",
            "Track 10", "Track 11", "Track 12", "Track 13", "Track 14", "Track 15", "Track 16", "Track 17", "Track 18", "Track 19", "Track 20" };
    /**
     * Twenty titles, ordered mostly by their Latin-script part rather than by their order in
     * songTitles. The same title strings also occur in songTitles, so any comparison with that
     * list has to use the exact text, including the non-Latin prefixes.
     */
    String[] nurserySongs = new String[] { "ABC Song", "法语儿歌-百灵鸟-Alouette", "你睡着了吗-Are You Sleeping Brother John", "精选儿歌-Barney I Love You",
            "快乐宝贝晚安-Chúc Bé Ngủ Ngon", "Doraemon (ドラえもん)", "法语儿歌-Fais Dodo", "精选儿歌-Farmer In The Dell", "Finger Family", "Five Little Ducks", "生日歌-Happy Birthday To You",
            "Head Shoulders Knees And Toes", "If You're Happy And You Know It", "It's A Small World", "London Bridge", "Mary Had A Little Lamb", "My Grandfather's Clock",
            "Old MacDonald Had A Farm", "Row Row Row Your Boat", "The Wheels On The Bus" };
    /**
     * Forty titles whose naming changes after the tenth entry: indices 0 to 9 read "Drum Lesson 1"
     * to "Drum Lesson 10", and indices 10 to 39 read "Drum 11" to "Drum 40". The same forty
     * strings, in the same order, end songTitles. Because of the naming change, a title can't be
     * rebuilt from its number with a single pattern.
     */
    String[] drumLessons = new String[] { "Drum Lesson 1", "Drum Lesson 2", "Drum Lesson 3", "Drum Lesson 4", "Drum Lesson 5", "Drum Lesson 6", "Drum Lesson 7", "Drum Lesson 8", "Drum Lesson 9", "Drum Lesson 10",
            "Drum 11", "Drum 12", "Drum 13", "Drum 14", "Drum 15", "Drum 16", "Drum 17", "Drum 18", "Drum 19", "Drum 20", "Drum 21", "Drum 22", "Drum 23", "Drum 24", "Drum 25", "Drum 26",
            "Drum 27", "Drum 28", "Drum 29", "Drum 30", "Drum 31", "Drum 32", "Drum 33", "Drum 34", "Drum 35", "Drum 36", "Drum 37", "Drum 38", "Drum 39", "Drum 40" };
    /**
     * The full title list. Position is the only key an entry has in this file, so inserting or
     * removing a title moves the index of everything after it. It begins with the same entry as
     * sampleTitles[0] and ends with the forty drumLessons titles in their order. Many titles look
     * alike but differ in their suffix, such as "Hello - Adele" and "Hello - Lionel Richie", or
     * the plain and "(New Version)" or "(With Drum)" forms. Any search by title therefore needs to
     * compare whole strings, not prefixes.
     */
    String[] songTitles = new String[] { "Intro (推荐)", "A Time For Us (罗密欧与朱丽叶)", "致爱丽丝-Fur Elise", "Romance", "月光奏鸣曲-Moonlight Sonata", "此情可待-Right Here Waiting For You", "越南民歌-Bèo Dạt Mây Trôi", "生日歌-Happy Birthday To You", "Arpege En Accoustic", "Blue Turn To Gray",
            "Estudio", "Milonga", "Spiritu Sancti", "Turkish March", "Sinfonia 40", "Asturias", "Người Ơi Người Ở Đừng Về", "Ave Maria", "Maria", "Tarrantella", "Andante", "Mi Favourita", "Super Mario", "Now And Forever",
            "Love Song Intro", "Gavote", "Etude", "Ashokan Farewell", "John & Peggy", "Gol E Gandome", "Yesterday", "Lettre A Ma Mere", "Marriage D'Amour", "Kiss The Rain", "Cinta", "Love Story",
            "Winter Sonata", "Nothing Else Matters", "Ode To Joy", "Tôi Đưa Em Sang Sông", "Everything I Do I Do It For You", "Pegasus", "Girl", "Fayrie Thee Well", "Behind The Screams", "Romanza", "Tango", "Elisa",
            "Dance", "Bird Song", "Solo Flight", "Dis Moi", "Babylon", "Canon In C", "Richie's Acoustic Thing", "Lady Jane", "Brucia La Terra", "The Blue Danube", "Làng Tôi (My Village)", "Le Taxi",
            "Money, Money, Money - ABBA", "Millennium Sun", "Bouree Cello Suite III", "Invention No.13", "If I Fell", "Milonga In D Minor", "Pinewood Road", "Song For Chet", "Valsa", "Sonata A Minor",
            "Brown Eyes In The Rain", "Primeira Dedicatória", "I Am Lonely", "If You're Thinking About Me", "Hoa Cham Pa", "Memories", "Wind Scene", "Beyond The Door", "Bhege Hodh Tere", "My Heart Is Heavy",
            "Tout Tout Pour Ma Cherie", "Those Were The Days", "Jessa", "Momento Musicale", "Larry The Logger Two Step", "Shape Of My Heart", "Vidalita", "Tetris Theme Song", "Malaguena De Baile",
            "Cancion Del Abuelo", "Jingle Bells", "Angels We Have Heard On High", "Deck The Halls", "Oh Bethlehem", "It Came Upon A Midnight Clear", "Leise Rieselt Der Schnee", "Minuit Chretiens (O Holy Night)",
            "Rudolf The Red", "Silent Night", "We Three Kings Of Orient Are", "We Wish You A Merry Christmas", "Winter Wonderland", "Happy New Year", "A Hard Days Night", "All My Loving", "All You Need Is Love",
            "Blackbird", "Can't Buy Me Love", "Come Together", "Day Tripper", "For No One", "From Me To You", "Her Majesty", "Here Comes The Sun", "Hey Jude", "I Feel Fine", "I Want To Hold Your Hand", "I'll Get You",
            "It's All Too Much", "Lady Madonna", "Let It Be", "Lucy In The Sky With Diamonds", "Martha My Dear", "Mother Nature's Son", "Norwegian Wood (This Bird Has Flown)", "Octopus's Garden",
            "Something", "Strawberry Fields Forever", "The Fool On The Hill", "When I'm Sixty Four", "While My Guitar Gently Weeps", "Amazing Grace", "Empiezo", "Tell Me Why", "Black Crayon", "Erwachen",
            "Romantic SauerKraut", "Back To My Old Smoky Mountains", "Nossa Ternura", "Don't Think Twice, It's All Right", "Samba Ni Collants", "Hourglass", "Chôrinho Suite Populaire Brésilienne",
            "Nights in White Satin", "Deve Ser Amor", "1000 Good Intentions", "Murka", "Cello Suite", "Aerials", "Recuerdos De La Alhambra", "Baba O 'Riley", "The Imperial March", "One Man's Dream", "Caprice",
            "Forever", "We Are The Champions", "ABC Song", "The Wheels On The Bus", "Five Little Ducks", "Old MacDonald Had A Farm", "If You're Happy And You Know It", "Row Row Row Your Boat", "Finger Family",
            "法语儿歌-百灵鸟-Alouette", "你睡着了吗-Are You Sleeping Brother John", "精选儿歌-Barney I Love You", "法语儿歌-Fais Dodo", "精选儿歌-Farmer In The Dell", "Head Shoulders Knees And Toes",
            "It's A Small World", "London Bridge", "Mary Had A Little Lamb", "My Grandfather's Clock", "Minuet In G", "Just A Little", "Back Home Again In Indiana", "Blue Ocean", "Dizzi Fingers", "Hello My Baby",
            "Alaiki Minni Essalem", "Wu Wei", "Long Tall Mama", "Estudios Sencillos I", "Tuổi Đá Buồn", "Sound Of Bells", "Mexico", "Streets Of London", "Big Leg", "Nobody Cares For Me", "Alcantara", "Rondo",
            "Lady Goes To Church", "Lindsay", "Sleepy John", "So Clear", "The South Wind", "White House Blues", "El Alazan", "Sakura", "America The Beautiful", "Hey Hey", "Hello, Dolly!", "Mozart's 25th Symphony",
            "Lonely St", "Nobody Knows You When You're Down And Out", "Running On Faith", "Signe", "Tears In Heaven", "Blowin In The Wind", "Aurora", "32 - 20 Blues", "Alman", "Come On In My Kitchen", "Crossroad Blues",
            "Dead Shirmp Blues", "Imagine", "Bobby McGee", "Apologize", "Love Me Tender", "Mean Woman Blues", "Angie", "As Tears Go By", "Backstreet Girl", "Let It Loose", "Play With Fire", "Em Còn Nhớ Hay Em Đã Quên",
            "Unbreak My Heart", "Ben", "Billie Jean", "Heal The World", "Nơi Này Có Anh - Sơn Tùng M-TP", "Anh Cứ Đi Đi", "Phía Sau Một Cô Gái", "Mưa Rơi Lặng Thầm", "Gửi Anh Xa Nhớ", "Mãi Mãi Bên Nhau", "Thất Tình",
            "Âm Thầm Bên Em", "Chắc Ai Đó Sẽ Về", "Lạc Trôi - Sơn Tùng M-TP", "We Don't Talk Anymore", "Love Yourself - Justin Bieber", "Shape Of You - Ed Sheera", "Hello - Adele", "Alone - Alan Walker",
            "Cheap Thrills - Sia", "Closer - The Chainsmokers", "7 Years - Lukas Graham", "U Smile - Justin Bieber", "Say You Won't Let Go - James Arthur", "Tìm Lại Giấc Mơ - Hồ Ngọc Hà",
            "Something Just Like This - The Chainsmokers", "My Heart Will Go On - Celine Dion", "The Unforgiven - Metallica", "All We Know - The Chainsmokers", "Castle On The Hill - Ed Sheeran",
            "Dangerously - Charlie Puth", "Faded - Alan Walker", "I Don’t Wanna Live Forever - Taylor Swift", "Paris - The Chainsmokers", "One Call Away - Charlie Puth",
            "Chúng Ta Không Thuộc Về Nhau - Sơn Tùng M-TP", "Loser - BigBang", "Aloha - Cool", "Let Her Go - Passenger", "Payphone - Maroon 5", "Sing For You", "Trouble Is A Friend",
            "Giấc Mơ Trưa", "Nothing's Gonna Change My Love For You", "Hotel California - Eagles", "Scarborough Fair", "As Long As You Love Me - Backstreet Boys", "Wedding March", "I See Fire - Ed Sheeran",
            "One - Ed Sheeran", "Tenerife Sea - Ed Sheeran", "Where We Land - Ed Sheeran", "Yellow Pages - Ed Sheeran", "Monster - BigBang", "Bụi Bay Vào Mắt", "Chưa Bao Giờ", "Yêu 5", "Tình Khúc Vàng",
            "Vùng Lá Me Bay", "Ngỡ", "Tình Đơn Côi", "Như Một Giấc Mơ", "Phố Xa", "Khi Người Lớn Cô Đơn", "You Are The Apple Of My Eye", "Endless Love", "Felicity", "Pirates Of The Caribbean",
            "Oasis", "Irony", "Song From A Secret Garden", "A White Cloud Of That Summer (あの夏の白い雲)", "When The Love Falls", "The Milky Way", "Blue - BigBang", "Untitled (无题)", "All The Way North (一路向北)",
            "Carrying You - Castle In The Sky", "Those Bygone Years (那些年)", "Missing You", "Lonely", "Haru Haru - BigBang", "River Flows In You", "Journey To The West (西游记)", "Anh", "Nắng Ấm Xa Dần",
            "Ừ Thì", "快乐宝贝晚安-Chúc Bé Ngủ Ngon", "Nhật Ký Của Mẹ", "Hòn Đá Cô Đơn", "Có Anh Ở Đây Rồi", "Anh Còn Nợ Em", "Chân Tình", "Duyên Phận", "Doraemon (ドラえもん)", "Lambada",
            "Nobody - Wonder Girls", "Yesterday Once More - The Carpenters", "Close To You - The Carpenters", "Hello - Lionel Richie", "You Are Not Alone - Michael Jackson", "Maps - Maroon 5",
            "William Tell Overture", "Mission Impossible", "Bluestone Alley", "Tired - Alan Walker ft. Gavin James", "Dan Dan Kokoro Hikareteku", "Avicii - The Nights", "Try - Pink",
            "Another Brick In The Wall - Pink Floyd", "You're Beautiful - James Blunt", "Attention - Charlie Puth", "Demons - Imagine Dragons", "See You Again ft. Charlie Puth - Wiz Khalifa",
            "Tegami (Haikei Jugo no Kimi e)", "Snow Flower (Yuki No Hana)", "Comptine d´un Autre Été", "一公升眼泪-1 Litre Of Tears", "秒速5厘米-5 Centimeters Per Second", "Air - Tori No Uta",
            "Highlander - Joe Hisaishi", "Someone Like You - Adele", "Despacito", "Happy Birthday To You (Full Version)", "How Far I'll Go (From Moana)", "Shiny (From Moana)", "Can You Feel The Love Tonight",
            "Castle In The Sky", "Tori No Uta", "Everlasting - BoA", "My All - Ayumi Hamasaki", "Moments - Ayumi Hamasaki", "Jewel - Ayumi Hamasaki", "Come Back To Me", "Where The Wind Sleeps",
            "Arrival To Earth (Transformers OST)", "Beauty And The Beast", "Let It Go (Frozen OST)", "Elite Four - Pokemon", "Medley - Pokemon", "Mia & Sebastian", "Skyrim", "Wings Of Piano",
            "Flower Dance - DJ Okawari", "一只鸟的故事-A Bird Story", "Dearly Beloved", "Pure White - Deemo", "Em Gái Mưa", "July - My Soul", "Noton - Star", "Time To Love - October", "Piano Poem (피아노 포엠 - 소녀 부끄럽사옵니다)", "Talking With The Star In The Night",
            "A Little Story - Valentin", "Piano Man - Billy Joel", "Isaac Piano - Ensemble", "The Soul Of Piano", "圣诞节儿歌-12 Days Of Christmas", "Perfect - Ed Sheeran", "Everglow - Coldplay",
            "We Are Young - ft. Janelle Monáe", "Secret Love Song - Little Mix ft. Jason Derulo", "Feel It Still - Portugal. The Man", "Sad! - XXXTentacion",
            "For You (Fifty Shades Freed) - Liam Payne, Rita Ora", "This Is America - Childish Gambino", "IDGAF - Dua Lipa", "Stardust - New Politics", "Mine - Bazzi",
            "Jocelyn Flores - XXXTentacion", "I Need You Tonight - Backstreet Boys", "Fake Love - BTS", "If You Don't Know - 5 Seconds of Summer", "The Final Countdown - Europe",
            "Beat It - Michael Jackson", "Bohemian Rhapsody - Queen", "Car Radio - Twenty One Pilots", "Chasing Fire - Lauv", "Dancing Queen - Abba", "Disenchanted - My Chemical Romance",
            "Dragostea Din Tei (Numa Numa) - O-Zone", "Experience - Ludovico Einaudi", "Fairytale of New York - Jem Finer & Shane MacGowan", "Hallelujah", "Head Above Water - Avril Lavigne",
            "I Hate You I Love You - Gnash", "Jealous - Nick Jonas", "Kitchen Sink - Twenty One Pilots", "Lay Me Down - Sam Smith", "Love is Not Over - BTS", "One Dance - Drake",
            "One Last Time - Ariana Grande", "Oogway Ascends - Kung Fu Panda", "Ready Aim Fire - Imagine Dragons", "Scars To Your Beautiful - Alessia Cara", "Standchen D957 - Schubert",
            "The A Team - Ed Sheeran", "The Daydream - Tears", "The Godfather Theme", "The Scientist - Coldplay", "Thunder - Imagine Dragons", "Trees - Twenty One Pilots", "Us - James Bay",
            "When You're Gone - Avril Lavigne", "Faded (New Version) - Alan Walker", "Spring Day - BTS", "Christmas Snow", "Goodbye - Hachiko", "Happy Birthday (Chopin Style)",
            "We Are Number One - Lazy Town", "O Christmas Tree (O Tannenbaum)", "New Year's Day - Taylor Swift", "Carol Of The Bells", "Last Christmas - Wham", "Girls Talk Boys - 5 Seconds of Summer",
            "Youngblood - 5 Seconds of Summer", "Rolling In The Deep - Adele", "Angry Birds", "Break Up With Your Girlfriend - Ariana Grande", "Big Bang Theory - Barenaked Ladies",
            "Idontwannabeyouanymore - Billie Eilish", "Ocean Eyes - Billie Eilish", "You Should See Me In A Crown - Billie Eilish", "My Heart Will Go On (New Version) - Celine Dion",
            "The Truth Untold - BTS ft. Steve Aoki", "Waste It On Me - BTS ft. Steve Aoki", "Be Alright - Dean Lewis", "Waves - Dean Lewis", "In The Hall Of The Mountain King - Grieg",
            "Good Enough - Evanescence", "Shotgun - George Ezra", "Pirates Of The Caribbean 2", "Lord Of The Rings", "Avatar", "Star Wars", "Quarantine (First Man)", "Firestone - Kygo",
            "Paparazzi - Ladygaga", "Burn It Down - Linkin Park", "Numb - Linkin Park", "Sweet Dreams - Marilyn Manson", "Animals - Martin Garrix", "Katyusha", "Harry Potter", "Dying In LA - Panic! at the Disco",
            "Vegas Lights - Panic! at the Disco", "Love Of My Life - Queen", "Say - Ruel", "Writing's On The Wall - Sam Smith", "Another Love - Tom Odell", "I know - Tom Odell", "The Entertainer - Scott Joplin",
            "Canon In D", "Nocturne Op 9 No 2 - Chopin", "Wish You Were Gay - Billie Eilish", "DDU-DU DDU-DU (‘뚜두뚜두) - BLACKPINK", "Stay - BLACKPINK", "Say Something - Christina Aguilera", "Summer - Joe Hisaishi",
            "Shallow (A Star Is Born) - Lady Gaga, Bradley Cooper", "A Conversation - Mary Poppins Returns", "She's Like The Wind - Patrick Swayze", "Waltz No.2 - Shostakovich", "Ride - Twenty One Pilots",
            "经典第五交响乐 - Beethoven", "7th Symphony - Beethoven", "Sonata Quasi Una Fantasia - Beethoven", "Tempest - Beethoven", "Concerto No 21 K 467 - Mozart", "Eine Kleine Nachtmusik - Mozart",
            "Lacrimosa (Requiem) - Mozart", "Sonata No 16 K 545 - Mozart", "Symphony No 40 - Mozart", "Nocturne No 21 - Chopin", "All Falls Down - Alan Walker", "Avem - Alan Walker", "Darkside - Alan Walker",
            "Diamond Heart - Alan Walker", "Different World - Alan Walker", "Lily - Alan Walker", "Lost Control - Alan Walker", "On My Way - Alan Walker", "The Spectre - Alan Walker",
            "Unity - Alan Walker", "Don't Cry - Guns N' Roses", "Sweet Child O' Mine - Guns N' Roses", "Bad Guy - Billie Eilish", "Don't Know What To Do - BLACKPINK", "Forever Young - BLACKPINK",
            "Alien - Die Antwoord", "Get You The Moon - Kina", "Sad Song - We The Kings", "Dance Monkey - Tones And I", "All Is Found - Frozen 2", "Kill This Love - BLACKPINK", "Gee - SNSD",
            "Someone You Loved - Lewis Capaldi", "Sakurairo Maukoro (桜色舞うころ, Xe Đạp)", "Tokyo Rain", "The Cleaner (Toy Story 2)", "Canon Rock", "Swan Lake", "Proud Of You", "Ghen Cô Vy (Vietnam's Anti Coronavirus)",
            "Let Me Down Slowly - Alec Benjamin", "I Love You - Billie Eilish", "Six Feet Under - Billie Eilish", "Cool For The Summer - Demi Lovato", "Don't Start Now - Dua Lipa", "Purpose - Justin Bieber",
            "Forever - Lewis Capaldi", "Rare - Selena Gomez", "Blinding Lights - The Weeknd", "Call Out My Name - The Weeknd", "Alabama", "Bahay Kubo (Nipa Hut)", "Desert Cowboy", "Green Fields",
            "La Marseilleise", "Nobody Knows The Trouble I've Seen", "Oh Susanna", "Por Una Cabeza", "Spanish Romance", "The Star Spangled Banner", "Creak Crunch Scream", "Grandmother Tells A Ghost Story", "Gros Temps (Foul Weather)",
            "Halloween Dance", "Le Mourant (The Dying)", "Ride Of The Storm Witches", "The Haunted House", "The Skeleton Rag", "The Sneak", "Witches Dance", "A Merry Christmas", "Bohemian Christmas Carol", "Christmas Song",
            "El Noi De La Mare", "From The Eastern Mountains", "Gaudete (From Piae Cantiones)", "Jingle Bells (New Version)", "Feliz Navidad - Jose Feliciano", "Joy To The World", "The Waits", "Careless Whisper - George Michael",
            "Jingle Bell Rock", "Let It Snow", "Love Me - Yiruma", "Spring Time - Yiruma", "Mary, Did You Know", "O Sanctissima (Sicilian Song)", "Still Loving You - Scorpions", "The First Noel", "We Wish You A Merry Christmas (New Version)",
            "Colors Of The Wind - Pocahontas OST", "DuckTales OST", "How To Train Your Dragon OST", "How You Like That - BLACKPINK", "Life Before War - Kenji Kawai", "Minecraft Sweden", "Miraculous Ladybug OST", "Skyfall - Adele",
            "Spiderman", "The Pink Panther", "Into The Unknown - Frozen 2", "Some Things Never Change - Frozen 2", "Show Yourself - Frozen 2", "When I Am Older - Frozen 2", "A Whole New World - Aladdin", "Fallen Down", "Brother Louie - Modern Talking",
            "Love Song - Tesla", "November Rain - Guns N' Roses", "I Want It That Way - Backstreet Boys", "Fur Elise (With Drum)", "Happy Birthday To You (With Drum)", "Turkish March (With Drum)", "Fade To Black (With Drum) - Metallica", "Kiss The Rain (With Drum)",
            "Canon Rock (With Drum)", "Tired (With Drum) - Alan Walker", "All Falls Down (With Drum) - Alan Walker", "Lily (With Drum) - Alan Walker", "Sad Sometimes (With Drum) - Alan Walker", "Abcdefu - GAYLE",
            "Easy On Me - Adele", "Bad Habits - Ed Sheeran", "Ghost - Justin Bieber", "Heat Waves - Glass Animals", "Save Your Tears - The Weeknd", "Shivers - Ed Sheeran", "THATS WHAT I WANT - Lil Nas X",
            "STAY - The Kid LAROI, Justin Bieber", "We Don't Talk About Bruno - From Encanto", "Drum Lesson 1", "Drum Lesson 2", "Drum Lesson 3", "Drum Lesson 4", "Drum Lesson 5", "Drum Lesson 6", "Drum Lesson 7", "Drum Lesson 8", "Drum Lesson 9",
            "Drum Lesson 10", "Drum 11", "Drum 12", "Drum 13", "Drum 14", "Drum 15", "Drum 16", "Drum 17", "Drum 18", "Drum 19", "Drum 20", "Drum 21", "Drum 22",
            "Drum 23", "Drum 24", "Drum 25", "Drum 26", "Drum 27", "Drum 28", "Drum 29", "Drum 30", "Drum 31", "Drum 32", "Drum 33", "Drum 34", "Drum 35", "Drum 36", "Drum 37", "Drum 38", "Drum 39", "Drum 40" };
}
