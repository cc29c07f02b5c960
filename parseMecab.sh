#!/bin/bash
# Runs MeCab and CaboCha on the input, one sentence a line.
# 1: cmdroot  2: input file  3: MeCab output  4: CaboCha output  5: rc file name in cmdroot
# A failing step ends the script with its exit status.
rcopt=""
if [ -n "$5" ] && [ -f "$1/$5" ]; then
	rcopt="-r $1/$5"
fi
mecab $rcopt -o "$3" "$2" || exit $?
cabocha -f1 "$2" > "$4" || exit $?
exit 0
