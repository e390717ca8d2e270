#!/bin/bash
# Stand-in for the renderer: run.pl -j CONF writes one generation a second, numGen in all, into
# output/<job>_<target>/: "Generation i" in run-log.txt and a copy of input/<target>.png in png/.
gen=$(sed -n 's/^numGen *//p' "$2" | tail -1)
target=$(sed -n 's/^targetFilename *//p' "$2" | tail -1)
out=output/${PBS_JOBID%%.*}_$target
mkdir -p $out/png
for ((i = 1; i <= gen; i++)); do
	echo "Generation $i" >> $out/run-log.txt
	cp input/$target.png $out/png/$(printf %04d $i).png
	sleep 1
done
cp $out/png/$(printf %04d $gen).png $out/$target.png
