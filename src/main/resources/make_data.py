#!/usr/bin/env python3
"""Makes the game's data files beside this script: the config r, the sprite packs
all.pck and dop.pck, the PNG pictures, the level maps m, the gallery list g and the
sounds 0..8. The art is missing: every picture is a plain rectangle of one colour."""
import os, struct, zlib

os.chdir(os.path.dirname(os.path.abspath(__file__)))

PALETTE = [0x000000, 0xFFFFFF, 0x909090, 0xE02020, 0x20C020, 0x2040E0, 0xF0F020, 0xF09020,
           0xA030C0, 0x30E0E0, 0x404040, 0xF080C0, 0x906030, 0x90F090, 0x102050, 0x80B0F0]
BLACK, WHITE, GRAY, RED, GREEN, BLUE, YELLOW, ORANGE, PURPLE, CYAN, DARK, PINK, BROWN, LIME, NAVY, SKY = range(16)


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def ihdr(w, h):
    return struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0)


def idat(w, h, colour):
    return chunk(b"IDAT", zlib.compress((b"\0" + bytes([colour]) * w) * h))


PLTE = chunk(b"PLTE", b"".join(struct.pack(">I", c)[1:] for c in PALETTE))


def png(w, h, colour):
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr(w, h)) + PLTE + idat(w, h, colour) + chunk(b"IEND", b"")


def utf(s):
    data = s.encode("utf-8")
    return struct.pack(">H", len(data)) + data


def pack(path, images):
    """short n; n UTF names; short p, the shared chunks; n times width, height, IHDR CRC; n times short m, IDAT."""
    out = struct.pack(">h", len(images)) + b"".join(utf(name) for name, _ in images)
    out += struct.pack(">h", len(PLTE)) + PLTE
    for _, (w, h, c) in images:
        out += struct.pack(">hhI", w, h, zlib.crc32(b"IHDR" + ihdr(w, h)))
    for _, (w, h, c) in images:
        data = idat(w, h, c)
        out += struct.pack(">h", len(data)) + data
    open(path, "wb").write(out)


# all.pck: name -> (width, height, colour)
ALL = {"lifeIcon": (8, 8, RED), "ballSmall": (4, 4, WHITE), "ball1": (6, 6, WHITE), "ballBig": (8, 8, WHITE),
       "bullet": (2, 4, YELLOW), "b_flash": (14, 8, WHITE), "b1_0": (14, 8, CYAN), "b1_1": (14, 8, SKY),
       "b2_0": (14, 8, GREEN), "b2_1": (14, 8, LIME), "b2_2": (14, 8, BROWN), "b3_0": (14, 8, PINK),
       "b4": (14, 8, PURPLE), "b5": (14, 8, DARK), "b6": (14, 8, BLUE), "b7": (14, 8, YELLOW),
       "b8_0": (14, 8, RED), "b9_0": (14, 8, ORANGE), "t1_L": (5, 20, GRAY), "t2_L": (5, 20, DARK),
       "t3_L": (5, 20, GRAY), "t4_L": (5, 7, WHITE),
       "bomb0": (4, 4, RED), "bomb1": (4, 4, DARK), "fireS0": (4, 4, ORANGE), "fireS1": (4, 4, YELLOW),
       "fire0": (6, 6, ORANGE), "fire1": (6, 6, YELLOW), "fireB0": (8, 8, ORANGE), "fireB1": (8, 8, YELLOW),
       "mon0a": (11, 11, GREEN), "mon0b": (11, 11, LIME), "mon1a": (11, 11, PURPLE), "mon1b": (11, 11, PINK),
       "mon2a": (11, 11, BROWN), "mon2b": (11, 11, ORANGE), "fxGone": (14, 8, NAVY), "spark0": (6, 6, YELLOW),
       "spark1": (6, 6, WHITE), "boom0": (28, 16, ORANGE), "boom1": (28, 16, YELLOW),
       "plN": (30, 5, BLUE), "plB": (40, 5, BLUE), "plS": (20, 5, BLUE), "plA": (30, 5, RED),
       "tailN": (30, 3, CYAN), "tailT": (30, 3, ORANGE), "flame0": (6, 3, ORANGE), "flame1": (6, 3, YELLOW),
       "clue0": (10, 3, GREEN), "clue1": (10, 3, LIME), "exit0": (20, 7, PURPLE), "exit1": (20, 7, BLACK),
       "gilz0": (3, 3, YELLOW), "gilz1": (3, 3, BROWN)}
for i in range(1, 13):
    ALL["bon%d" % i] = (12, 6, [RED, GREEN, BLUE, YELLOW, ORANGE, PURPLE, CYAN, PINK, LIME, BROWN, SKY, WHITE][i - 1])
for i in range(4):
    ALL["b9_p%d" % i] = (3, 3, WHITE)

ANIMATIONS = {"bomba-monstr": "bomb0;bomb1", "ballFireSmall": "fireS0;fireS1", "ballFire": "fire0;fire1",
              "ballFireBig": "fireB0;fireB1", "monst0": "mon0a;mon0b", "monst1": "mon1a;mon1b",
              "monst2": "mon2a;mon2b", "b3dis": "b3_0;fxGone", "b3app": "fxGone;b3_0", "iskra": "spark0;spark1",
              "detonation": "boom0;boom1", "flames": "flame0;flame1", "flames2": "flame1;flame0",
              "bigger": "plN;plB", "debigger": "plB;plN", "armed": "plN;plA", "dearmed": "plA;plN",
              "turbo": "tailN;tailT", "deturbo": "tailT;tailN", "small": "plN;plS", "desmall": "plS;plN",
              "Clue": "clue0;clue1", "exit": "exit0;exit1", "gilzLeft1": "gilz0;gilz1", "gilzRight1": "gilz0;gilz1"}

DOP = {"bb2": (120, 24, ORANGE), "logo": (80, 40, BLUE), "ov1": (40, 30, YELLOW), "ov2": (30, 40, RED),
       "ov3": (50, 20, CYAN), "ov4": (20, 50, WHITE)}

TEXTS = {"MENU": "MENU", "NEXT": "NEXT", "ANYKEY": "PRESS ANY KEY", "LEVEL": "LEVEL", "PAUSE": "PAUSE",
         "SCORE": "SCORE", "CONTINUE": "CONTINUE", "START": "START", "HIGHSCORES": "HIGH SCORES",
         "HELP": "HELP", "NAME": "NAME", "SOUNDON": "SOUND ON", "SOUNDOFF": "SOUND OFF", "GALLERY": "GALLERY",
         "MORE": "MORE GAMES", "ABOUT": "ABOUT", "EXIT": "EXIT",
         "COMPLET": "COMPLETE A LEVEL TO SEE ITS PICTURE",
         "STORY": "Move the platform with 4 and 6 or the arrows and launch the ball with 5 or fire. "
                  "Break the bricks to clear the level. Catch the bonuses that fall: shield with shots, "
                  "sticky platform, smaller or bigger platform, faster or slower ball, fire ball, extra life, "
                  "bigger or smaller ball, more balls, turbo. Beware of the monsters: they drop bombs and "
                  "carry balls off. Left soft key: menu. Right soft key: pause.",
         "USEARROWS": "UP AND DOWN CHANGE THE LETTER, LEFT AND RIGHT MOVE, FIRE ENDS",
         "VERSION": "VERSION", "EMAIL": "INFO@STUDIO.EXAMPLE", "OPEN": "OPEN THE WEB PAGE?",
         "ISEXIT": "EXIT THE GAME?", "URL": "http://localhost/", "PLAYER": "PLAYER",
         "ABC": " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", "SP": "NORM", "ALTK": "0;1;2;3;4;5;6;7;8;9;10;11"}
NUMBERS = {"DFT": 0xFFFFFF, "DFF": 0, "TICK": 60, "LIMIT": 2000, "SPLASH": 2000, "DEFSLP": 1, "LSK": -6,
           "LSK2": -21, "RSK": -7, "RSK2": -22, "MSK": -5, "WAP": 0, "UPL": 1, "SMS": 0, "DFVAL": 1, "FS": 1,
           "CLIP": 0, "CL": 0, "CLLG": 0, "EW": 176, "EH": 220, "DL": 1, "provColor": 0, "PCT": 2992383,
           "PCB": 3362724, "PCF": 16753942, "DNTCNT": 0}

config = dict(TEXTS)
config.update((k, str(v)) for k, v in NUMBERS.items())
config.update(ANIMATIONS)
open("r", "wb").write(b"".join(utf("%s: %s" % item) for item in config.items()))

pack("all.pck", list(ALL.items()))
pack("dop.pck", list(DOP.items()))
for name, (w, h, c) in {"splash": (176, 220, NAVY), "pic1": (176, 220, BROWN), "pic2": (176, 220, PURPLE)}.items():
    open(name + ".png", "wb").write(png(w, h, c))

# g: group id, three skipped columns, then the base picture or an overlay name;x;y
open("g", "wb").write(b"1   pic1\r\n1   ov1;20;30\r\n1   ov2;110;120\r\n"
                      b"2   pic2\r\n2   ov3;30;100\r\n2   ov4;120;20\r\n")

# m: the map count, then 21 rows of 11 brick codes a map
MAPS = [["...........", "...........", "aaaaaaaaaaa", "bbbbbbbbbbb", "fffffffffff", "ggggggggggg"],
        ["...........", "ccccccccccc", "ddddddddddd", "hhhhhhhhhhh", "iiiiiiiiiii", "..d.....d.."],
        ["eee.....eee", "jjjjjjjjjjj", "...hhhhh...", "aaaaaaaaaaa", ".....e....."]]
open("m", "wb").write(b"%02d\r\n" % len(MAPS) + "".join(
    "".join(rows + ["."*11] * (21 - len(rows))) for rows in MAPS).encode())

# sounds: half a second of silence, a MIDI file with one empty track
midi = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", 4) + b"\x60\xff\x2f\x00"
for i in range(9):
    open("%d.mid" % i, "wb").write(midi)
