#!/bin/bash
# Runs Juman and KNP on the input, one sentence a line.
# 1: cmdroot  2: input file  3: Juman output  4: KNP output  5: "withana" (KNP's anaphora
# analysis) or "noana"
# A failing step ends the script with its exit status.
anaopt=""
if [ "$5" = "withana" ]; then
	anaopt="-anaphora"
fi
juman < "$2" > "$3" || exit $?
knp -tab $anaopt < "$3" > "$4" || exit $?
exit 0
