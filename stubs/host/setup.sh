#!/bin/bash
# Makes this machine the stand-in for the cluster's login host: Debian's OpenSSH server on
# 127.0.0.1:22, user vpac (password vpac), and the stand-ins for PBS, the job scripts and the
# renderer. Run as root; safe to run again.
set -e
here=$(cd "$(dirname "$0")" && pwd)

[ -x /usr/sbin/sshd ] || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y openssh-server; }
id vpac >/dev/null 2>&1 || useradd -m -s /bin/bash vpac
echo vpac:vpac | chpasswd

install -m 755 "$here/qsub" "$here/qstat" "$here/qdel" /usr/local/bin/
install -m 755 "$here/submit-npr-job.sh" "$here/submit-mosaic-job.sh" ~vpac/
for d in npr mosaic; do
	mkdir -p ~vpac/$d/{configurations,input,palettes,decals,tiles,output}
	install -m 755 "$here/run.pl" ~vpac/$d/
done
chown -R vpac: ~vpac

if ! (exec 3<>/dev/tcp/127.0.0.1/22) 2>/dev/null; then
	mkdir -p /run/sshd
	ssh-keygen -A
	/usr/sbin/sshd -o ListenAddress=127.0.0.1:22 -o PasswordAuthentication=yes
fi
